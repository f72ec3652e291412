package br.com.mellanor.passenger.taximachine.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Registros para os relatórios de falhas do Firebase Crashlytics. */
public class CrashUtil {

    /** Acrescenta uma linha ao registro que acompanha o próximo relatório. */
    public static void log(String mensagem) {
        FirebaseCrashlytics.getInstance().log(mensagem);
    }

    /** Envia a exceção como falha não fatal. */
    public static void logException(Throwable erro) {
        FirebaseCrashlytics.getInstance().recordException(erro);
    }

    public static void setString(String chave, String valor) {
        // Set as a custom key on every report sent after this call, until the key is set again.
        FirebaseCrashlytics.getInstance().setCustomKey(chave, valor);
    }

    public static void setUserId(String userId) {
        // Marks every report sent after this call with this user id.
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }
}
