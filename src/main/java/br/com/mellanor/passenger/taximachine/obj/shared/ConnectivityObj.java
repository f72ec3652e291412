package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Estado da conexão do aparelho, lido do ConnectivityManager; só vale enquanto o processo vive, por isso não é salvo.
 */
public class ConnectivityObj {

    private static ConnectivityObj instance = null;

    private boolean conectado;

    private ConnectivityObj() {}

    /**
     * Com atualizar, lê de novo o estado da rede; sem ele, devolve o último lido.
     */
    public static ConnectivityObj getInstance(Context context, boolean atualizar) {
        if (instance == null) {
            instance = new ConnectivityObj();
            // The first call always reads the network, even with atualizar false, so conectado is
            // never an unread default.
            atualizar = true;
        }
        if (atualizar) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without the service or an active network, the device counts as disconnected.
            NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            // A network that is still connecting counts as not connected.
            instance.conectado = networkInfo != null && networkInfo.isConnected();
        }

        return instance;
    }

    public boolean isConectado() {
        return conectado;
    }
}
