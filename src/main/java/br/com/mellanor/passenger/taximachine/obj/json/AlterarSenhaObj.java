package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Pedido de troca da senha do passageiro logado: a senha atual e a nova; a resposta só traz
 * success.
 */
public class AlterarSenhaObj extends DefaultObj {

    private String senhaAtual;
    private String novaSenha;

    public String getSenhaAtual() {
        return senhaAtual;
    }

    /**
     * Stored as given; nothing here checks for an empty current password or one equal to the new
     * password.
     */
    public void setSenhaAtual(String senhaAtual) {
        this.senhaAtual = senhaAtual;
    }

    public String getNovaSenha() {
        return novaSenha;
    }

    public void setNovaSenha(String novaSenha) {
        this.novaSenha = novaSenha;
    }
}
