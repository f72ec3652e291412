package br.com.mellanor.passenger.taximachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.mellanor.passenger.taximachine.obj.GCM.INetworkStatusChangeReceiver;

/**
 * Receives connectivity changes and tells the screen that registered it whether a network is connected.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context instanceof INetworkStatusChangeReceiver) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            ((INetworkStatusChangeReceiver) context).networkStatusChangeCallback(networkInfo != null && networkInfo.isConnected());
        }
    }
}
