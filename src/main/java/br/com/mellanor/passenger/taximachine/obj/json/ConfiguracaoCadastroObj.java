/*
 * Carries a request with the chosen bandeira id and a reply that states which passenger sign-up
 * steps that bandeira demands: phone confirmation, CPF, showing or requiring a customer photo, and
 * whether referrals are allowed. The caller sets the id, sends the object, then reads response,
 * which has no setter, through the nested class's boolean getters.
 */
package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta das exigências do cadastro de passageiro na bandeira escolhida.
 */
public class ConfiguracaoCadastroObj extends DefaultObj {

    private static final long serialVersionUID = 1L;

    private String bandeiraId;
    private ConfiguracaoCadastroJson response;

    public String getBandeiraId() {
        return bandeiraId;
    }

    public void setBandeiraId(String bandeiraId) {
        this.bandeiraId = bandeiraId;
    }

    public ConfiguracaoCadastroJson getResponse() {
        return response;
    }

    /**
     * Every flag is a primitive boolean, so a flag never assigned keeps Java's default false; a
     * reader cannot tell an absent flag from an explicit false.
     */
    public static class ConfiguracaoCadastroJson implements Serializable {
        private static final long serialVersionUID = 1L;

        private boolean exigirConfirmacaoTelefone;
        private boolean exigirCpfPassageiro;
        private boolean exibirFotoCliente;
        private boolean exigirFotoCliente;
        private boolean permitirIndicacao;

        public boolean isExigirConfirmacaoTelefone() {
            return exigirConfirmacaoTelefone;
        }

        public boolean isExigirCpfPassageiro() {
            return exigirCpfPassageiro;
        }

        public boolean isExibirFotoCliente() {
            return exibirFotoCliente;
        }

        public boolean isExigirFotoCliente() {
            return exigirFotoCliente;
        }

        public boolean isPermitirIndicacao() {
            return permitirIndicacao;
        }
    }
}
