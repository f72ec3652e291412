package br.com.mellanor.passenger.taximachine.servico;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;
import br.com.mellanor.passenger.taximachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.mellanor.passenger.taximachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.servico.core.CoreCommJ;
import br.com.mellanor.passenger.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Registra no servidor a escolha do passageiro no convite de avaliação do app
 * (InAppReviewModalActivity). Até o servidor confirmar, a escolha fica pendente no ClienteSetupObj.
 */
public class RegistrarAcaoAppReviewService extends CoreCommJ {

    /**
     * Escolhas do convite, com o valor enviado ao servidor
     */
    public enum ACOES {
        AVALIAR("avaliar"),
        PERGUNTAR_DEPOIS("perguntar_depois"),
        NAO_OBRIGADO("nao_obrigado");

        private final String valor;

        ACOES(String valor) {
            this.valor = valor;
        }

        @Override
        public String toString() {
            // Returns the server value, not the constant name, so PERGUNTAR_DEPOIS is sent as
            // "perguntar_depois". Both prepareToSend and the pending-state mapping rely on this.
            return valor;
        }
    }

    /**
     * URL da requisição
     */
    private static final String URL = "passageiro/registrarAcaoAppReview";

    /**
     * Nomes de parâmetros
     */
    private static final String ACAO = "acao";

    private RegistrarAcaoAppReviewObj objeto;

    public RegistrarAcaoAppReviewService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        // Roda sem aparecer: sem progress bar e sem mensagem de erro
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = paramsDoCliente();
        addParam(map, ACAO, objeto.getAcao().toString());
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        DefaultObj resposta = gson.fromJson(json, DefaultObj.class);

        // Só a confirmação do servidor tira a escolha de pendente
        if (resposta.isSuccess()) {
            ClienteSetupObj.carregar(ctx).setInAppAcaoPendente(ctx, InAppAcaoPendenteEnum.NONE);
        }

        return resposta;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (RegistrarAcaoAppReviewObj) objeto;
        // The choice is marked pending before the request goes out, so it stays saved if the call
        // fails or gets no success. fromString receives the server value, so each valor must keep
        // matching an InAppAcaoPendenteEnum string.
        ClienteSetupObj.carregar(ctx).setInAppAcaoPendente(ctx, InAppAcaoPendenteEnum.fromString(this.objeto.getAcao().toString()));

        return super.enviar();
    }
}
