package br.com.mellanor.passenger.taximachine.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Eventos do Firebase Analytics. */
public class AnalyticsUtil {

    public static final String PARAM_ACAO = "acao";
    public static final String PARAM_ROTULO = "rotulo";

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
}
