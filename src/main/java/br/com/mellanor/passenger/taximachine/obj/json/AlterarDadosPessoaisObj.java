package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Pedido de alteração dos dados pessoais do passageiro logado (nome, e-mail e telefone); a
 * resposta só traz success.
 */
public class AlterarDadosPessoaisObj extends DefaultObj {

    private String nome;
    private String email;
    private String telefone;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }
}
