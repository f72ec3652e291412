package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;
import android.os.Bundle;

import br.com.mellanor.passenger.taximachine.obj.json.EstimativasCategoriasObj;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Eventos do Firebase Analytics. */
public class AnalyticsUtil {

    public static final String PARAM_ACAO = "acao";
    public static final String PARAM_ROTULO = "rotulo";
    public static final String PARAM_CATEGORIAS = "categorias";
    public static final String EVENTO_ESTIMATIVA = "ride_estimate";
    public static final String EVENTO_SOLICITACAO = "ride_request";

    /** Registra o evento com a ação, o rótulo e o valor informados; os nulos ficam de fora. */
    public static void logFAEvent(FirebaseAnalytics firebaseAnalytics, String evento, String acao, String rotulo, Integer valor) {
        Bundle params = new Bundle();
        if (acao != null)
            params.putString(PARAM_ACAO, acao);
        if (rotulo != null)
            params.putString(PARAM_ROTULO, rotulo);
        if (valor != null)
            params.putLong(FirebaseAnalytics.Param.VALUE, valor);
        firebaseAnalytics.logEvent(evento, params);
    }

    /** Registra uma estimativa recebida, com o número de categorias oferecidas. */
    public static void logRideEstimate(Context context, EstimativasCategoriasObj.EstimativasCategoriasJson estimativas) {
        Bundle params = new Bundle();
        // A null estimate or category array logs 0, so the event is still sent.
        params.putInt(PARAM_CATEGORIAS, estimativas == null || estimativas.getCategorias() == null ? 0 : estimativas.getCategorias().length);
        FirebaseAnalytics.getInstance(context).logEvent(EVENTO_ESTIMATIVA, params);
    }

    /** Registra um pedido de corrida, com o valor estimado quando o servidor o informa. */
    public static void logRideRequestEvent(Context context, String valorEstimado) {
        Bundle params = new Bundle();
        // When the value is empty, the event goes without one. For example, "23.50" logs 23.5,
        // while "23,50" makes parseDouble throw NumberFormatException.
        if (!Util.ehVazio(valorEstimado))
            params.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(valorEstimado));
        FirebaseAnalytics.getInstance(context).logEvent(EVENTO_SOLICITACAO, params);
    }
}
