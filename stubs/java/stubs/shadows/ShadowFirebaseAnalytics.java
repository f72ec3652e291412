// Stand-in (Robolectric shadow) for Firebase Analytics' FirebaseAnalytics: no FirebaseApp and no
// Google servers; each logged event is kept in memory so a test can read it.
package stubs.shadows;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/** Analytics sem servidor: os eventos ficam numa lista. */
@Implements(FirebaseAnalytics.class)
public class ShadowFirebaseAnalytics {

    /** Um evento registrado: nome e parâmetros. */
    public static class Evento {
        public final String nome;
        public final Bundle parametros;

        Evento(String nome, Bundle parametros) {
            this.nome = nome;
            this.parametros = parametros;
        }
    }

    private static FirebaseAnalytics instancia;
    private static final List<Evento> eventos = new ArrayList<>();

    @Implementation
    protected static FirebaseAnalytics getInstance(Context context) {
        if (instancia == null) {
            instancia = Shadow.newInstanceOf(FirebaseAnalytics.class);
        }
        return instancia;
    }

    @Implementation
    protected void logEvent(String nome, Bundle parametros) {
        // Every name is kept, with no check, while Analytics drops events with invalid names.
        eventos.add(new Evento(nome, parametros == null ? null : new Bundle(parametros)));
    }

    /** Eventos registrados, na ordem. */
    public static List<Evento> getEventos() {
        return eventos;
    }

    @Resetter
    public static void reset() {
        instancia = null;
        eventos.clear();
    }
}
