/*
 * Keeps one process-wide copy of the device's push token, together with a flag saying whether it
 * was sent. The copy is read from "SHARED_PREFS" on the first carregar call and written back only
 * when salvar is called. setToken clears the flag whenever the token value changes. A caller that
 * has sent the token must call setTokenAtualizado(true) and then salvar for the flag to survive a
 * restart.
 */
package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Token do Firebase Cloud Messaging do aparelho e se o servidor já o recebeu, guardados nas SharedPreferences.
 */
public class FcmConfigObj {

    /**
     * Created and filled only once, so the Context passed to later carregar calls is not read
     * again.
     */
    private static FcmConfigObj instance = null;

    private String token;
    private boolean tokenAtualizado;

    private FcmConfigObj() {}

    public static FcmConfigObj carregar(Context context) {
        if (instance == null) {
            instance = new FcmConfigObj();
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.token = sharedPreferences.getString("FcmConfigObj_token", "");
            instance.tokenAtualizado = sharedPreferences.getBoolean("FcmConfigObj_tokenAtualizado", false);
        }

        return instance;
    }

    /**
     * apply() updates the in-process preference cache at once and writes the file in the
     * background.
     */
    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString("FcmConfigObj_token", token);
        preferenceEditor.putBoolean("FcmConfigObj_tokenAtualizado", tokenAtualizado);
        preferenceEditor.apply();
    }

    /**
     * Resets memory to the same values carregar would read from empty preferences, so the instance
     * and the disk agree.
     */
    public void apagar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        preferenceEditor.remove("FcmConfigObj_token");
        preferenceEditor.remove("FcmConfigObj_tokenAtualizado");
        preferenceEditor.apply();
        token = "";
        tokenAtualizado = false;
    }

    public String getToken() {
        return token;
    }

    /**
     * Um token diferente do atual ainda não chegou ao servidor.
     */
    public void setToken(String token) {
        // Null-safe comparison: with "abc" stored, setting "abc" keeps the flag, while "xyz" or
        // null sets it to false.
        if (token == null ? this.token != null : !token.equals(this.token)) {
            tokenAtualizado = false;
        }
        this.token = token;
    }

    public boolean getTokenAtualizado() {
        return tokenAtualizado;
    }

    public void setTokenAtualizado(boolean tokenAtualizado) {
        this.tokenAtualizado = tokenAtualizado;
    }
}
