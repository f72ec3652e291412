package br.com.mellanor.passenger.taximachine.obj.GCM;

/**
 * Recebe do NetworkStateReceiver cada mudança no estado da conexão.
 */
public interface INetworkStatusChangeReceiver {
    /**
     * true when a network is connected.
     */
    void networkStatusChangeCallback(Boolean connected);
}
