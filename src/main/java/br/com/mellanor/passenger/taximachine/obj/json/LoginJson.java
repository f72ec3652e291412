/*
 * Holds the customer profile returned by the server. It has getters only, so every field is set
 * from outside this code by reflection or deserialization. Besides identity data it carries the
 * bandeira, an optional employer link, permission flags, pending-charge details, push state, the
 * saved address history and the cards. When the reply omits a value, the primitive fields fall
 * back to false or 0 and the Boolean and Float wrappers stay null, so "not sent" can be told apart
 * from false or zero only for the wrappers.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.shared.ClienteCartoesObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteHistoricoObj;

import java.io.Serializable;

/**
 * Dados do cliente que o login, a consulta de dados e o cadastro devolvem em response.
 */
public class LoginJson implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes instances serialized before the
     * change unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Vazio quando a bandeira não usa token de sessão.
     */
    private String identityLogin;
    private String id;
    private String nome_razao;
    private String email;
    private String cpf;
    private String genero;
    private String avaliacaoMedia;
    private String telefone;
    private String urlFotoCliente;
    private boolean fotoRemovida;
    private LoginObj.Bandeira bandeira;
    private Funcionario funcionario;
    // Sem valor na resposta ficam false: o ClienteSetupObj grava estes três sem checar null
    private boolean exigir_ativacao_cliente;
    private boolean permite_alterar_senha;
    private boolean permite_alterar_email;
    /**
     * Wrapper type, so null means the reply did not say; unboxing it into a boolean without a null
     * check throws NullPointerException.
     */
    private Boolean possui_cobranca_pendente;
    private String tipoCobrancaPendente;
    /**
     * Both charge amounts are Float wrappers, null when absent, so they need a null check before
     * any arithmetic.
     */
    private Float valorPagoCobrancaPendente;
    private Float valorFinalCobrancaPendente;
    private boolean aceite_pendente;
    /**
     * Null when absent, unlike the primitive boolean flags around it.
     */
    private Boolean clienteValidado;
    private Float valorCreditoPrimeiroLogin;
    /**
     * Defaults to 0 when the reply omits it.
     */
    private int idUltimaNotificacao;
    private boolean renovarTokenPush;
    // O servidor pede que a tela inicial abra o convite de avaliação do app
    private boolean exibirInAppReview;
    /**
     * Null when the reply has no topics; getFcm_topics returns this same array.
     */
    private String[] fcm_topics;
    /**
     * These arrays are returned as the very instances held here, so changes made through the
     * getters change this object.
     */
    private ClienteHistoricoObj.HistoricoEndereco[] historico;
    private ClienteCartoesObj.CartaoObj[] cartoes;

    public String getIdentityLogin() {
        return identityLogin;
    }

    public String getId() {
        return id;
    }

    public String getNome_razao() {
        return nome_razao;
    }

    public String getEmail() {
        return email;
    }

    public String getCpf() {
        return cpf;
    }

    public String getGenero() {
        return genero;
    }

    public String getAvaliacaoMedia() {
        return avaliacaoMedia;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getUrlFotoCliente() {
        return urlFotoCliente;
    }

    public boolean isFotoRemovida() {
        return fotoRemovida;
    }

    public LoginObj.Bandeira getBandeira() {
        return bandeira;
    }

    public Funcionario getFuncionario() {
        return funcionario;
    }

    public boolean getExigir_ativacao_cliente() {
        return exigir_ativacao_cliente;
    }

    public boolean getPermite_alterar_senha() {
        return permite_alterar_senha;
    }

    public boolean getPermite_alterar_email() {
        return permite_alterar_email;
    }

    public Boolean getPossui_cobranca_pendente() {
        return possui_cobranca_pendente;
    }

    public String getTipoCobrancaPendente() {
        return tipoCobrancaPendente;
    }

    public Float getValorPagoCobrancaPendente() {
        return valorPagoCobrancaPendente;
    }

    public Float getValorFinalCobrancaPendente() {
        return valorFinalCobrancaPendente;
    }

    public boolean getAceite_pendente() {
        return aceite_pendente;
    }

    public Boolean getClienteValidado() {
        return clienteValidado;
    }

    public Float getValorCreditoPrimeiroLogin() {
        return valorCreditoPrimeiroLogin;
    }

    public int getIdUltimaNotificacao() {
        return idUltimaNotificacao;
    }

    public boolean getRenovarTokenPush() {
        return renovarTokenPush;
    }

    public boolean isExibirInAppReview() {
        return exibirInAppReview;
    }

    public String[] getFcm_topics() {
        return fcm_topics;
    }

    public ClienteHistoricoObj.HistoricoEndereco[] getHistorico() {
        return historico;
    }

    public ClienteCartoesObj.CartaoObj[] getCartoes() {
        return cartoes;
    }

    /**
     * Vínculo do passageiro como funcionário de uma empresa conveniada.
     */
    public static class Funcionario implements Serializable {
        /**
         * Its own fixed serialization id, kept for the same reason as the outer class's.
         */
        private static final long serialVersionUID = 1L;

        private String id;
        private String status;
        /**
         * Ticket and voucher acceptance arrive as text, not booleans, and each is null when the
         * reply omits it.
         */
        private String aceitaTicket;
        private String aceitaVoucher;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getAceitaTicket() {
            return aceitaTicket;
        }

        public String getAceitaVoucher() {
            return aceitaVoucher;
        }
    }
}
