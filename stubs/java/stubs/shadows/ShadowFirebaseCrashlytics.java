// Stand-in (Robolectric shadow) for Firebase Crashlytics' FirebaseCrashlytics: no FirebaseApp and no
// Google servers; logs, non-fatal exceptions, custom keys and the user id are kept in memory so a
// test can read them.
package stubs.shadows;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Crashlytics sem servidor: registros, exceções e chaves ficam em memória. */
@Implements(FirebaseCrashlytics.class)
public class ShadowFirebaseCrashlytics {

    private static FirebaseCrashlytics instancia;
    private static final List<String> logs = new ArrayList<>();
    private static final List<Throwable> excecoes = new ArrayList<>();
    private static final Map<String, String> chaves = new LinkedHashMap<>();
    private static String userId;

    @Implementation
    protected static FirebaseCrashlytics getInstance() {
        if (instancia == null) {
            instancia = Shadow.newInstanceOf(FirebaseCrashlytics.class);
        }
        return instancia;
    }

    @Implementation
    protected void log(String mensagem) {
        logs.add(mensagem);
    }

    @Implementation
    protected void recordException(Throwable excecao) {
        // A null is stored here, while Crashlytics ignores a null throwable.
        excecoes.add(excecao);
    }

    @Implementation
    protected void setCustomKey(String chave, String valor) {
        // Has no limit, while Crashlytics keeps at most 64 custom keys.
        chaves.put(chave, valor);
    }

    @Implementation
    protected void setUserId(String id) {
        userId = id;
    }

    public static List<String> getLogs() {
        return logs;
    }

    public static List<Throwable> getExcecoes() {
        return excecoes;
    }

    public static Map<String, String> getChaves() {
        return chaves;
    }

    public static String getUserId() {
        return userId;
    }

    @Resetter
    public static void reset() {
        instancia = null;
        logs.clear();
        excecoes.clear();
        chaves.clear();
        userId = null;
    }
}
