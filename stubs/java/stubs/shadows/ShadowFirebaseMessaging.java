// Stand-in (Robolectric shadow) for Firebase Cloud Messaging's FirebaseMessaging: no FirebaseApp and
// no Google servers. The registration token is made here (one per test, a new one after
// deleteToken) and topic subscriptions are kept in memory; every Task is already complete.
package stubs.shadows;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** FCM sem servidor: token gerado aqui e tópicos guardados em memória. */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

    private static FirebaseMessaging instancia;
    private static String token;
    private static final Set<String> topicos = new LinkedHashSet<>();

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instancia == null) {
            instancia = Shadow.newInstanceOf(FirebaseMessaging.class);
        }
        return instancia;
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(getTokenAtual());
    }

    @Implementation
    protected Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> subscribeToTopic(String topico) {
        // The name is stored as given, while Firebase strips a /topics/ prefix and rejects invalid
        // names.
        topicos.add(topico);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> unsubscribeFromTopic(String topico) {
        topicos.remove(topico);
        return Tasks.forResult(null);
    }

    /** O token que getToken entrega agora (criado na primeira leitura). */
    public static synchronized String getTokenAtual() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
        }
        return token;
    }

    /** Tópicos assinados no momento. */
    public static Set<String> getTopicos() {
        return topicos;
    }

    @Resetter
    public static void reset() {
        instancia = null;
        token = null;
        topicos.clear();
    }
}
