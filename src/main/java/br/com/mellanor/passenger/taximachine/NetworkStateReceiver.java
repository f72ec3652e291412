package br.com.mellanor.passenger.taximachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.mellanor.passenger.taximachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.mellanor.passenger.taximachine.obj.shared.ConnectivityObj;

/**
 * Receives connectivity changes and tells the screen that registered it whether a network is connected.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a context that implements INetworkStatusChangeReceiver is told; for any other
        // context the broadcast is ignored.
        if (context instanceof INetworkStatusChangeReceiver) {
            ((INetworkStatusChangeReceiver) context).networkStatusChangeCallback(ConnectivityObj.getInstance(context, true).isConectado());
        }
    }
}
