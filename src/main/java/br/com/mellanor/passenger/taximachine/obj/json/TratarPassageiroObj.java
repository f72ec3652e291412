package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Os dados do passageiro: o pedido de cadastro (dados, senha, cidade e o token de um login externo) e a resposta, os
 * dados do cliente criado no formato do login; também o pedido de alteração dos dados pessoais (nome, e-mail e
 * telefone), cuja resposta só traz success.
 */
public class TratarPassageiroObj extends DefaultObj {

    /**
     * Fixed so that changing fields does not by itself make earlier serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String nome;
    private String email;
    private String telefone;
    private String senha;
    private String cpf;
    private String bandeiraId;
    /**
     * Filled only for sign-up through an external login, together with tipoLoginExterno.
     */
    private String tokenLoginExterno;
    private String tipoLoginExterno;
    /**
     * No setter: filled only from the server's answer. It is in the login format on sign-up and is
     * null until the answer arrives.
     */
    private LoginJson response;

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

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getBandeiraId() {
        return bandeiraId;
    }

    public void setBandeiraId(String bandeiraId) {
        this.bandeiraId = bandeiraId;
    }

    public String getTokenLoginExterno() {
        return tokenLoginExterno;
    }

    public void setTokenLoginExterno(String tokenLoginExterno) {
        this.tokenLoginExterno = tokenLoginExterno;
    }

    public String getTipoLoginExterno() {
        return tipoLoginExterno;
    }

    public void setTipoLoginExterno(String tipoLoginExterno) {
        this.tipoLoginExterno = tipoLoginExterno;
    }

    public LoginJson getResponse() {
        return response;
    }
}
