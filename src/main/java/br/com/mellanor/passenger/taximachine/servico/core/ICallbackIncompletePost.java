package br.com.mellanor.passenger.taximachine.servico.core;

/**
 * Callback de um envio que não pode ser repetido: uma falha de rede chega em onIncompletePost, sem
 * nova tentativa, porque o servidor pode ter recebido o pedido.
 */
public interface ICallbackIncompletePost extends ICallback {

    /**
     * This is called instead of callback; check the server state before sending again.
     */
    void onIncompletePost(Throwable erro);
}
