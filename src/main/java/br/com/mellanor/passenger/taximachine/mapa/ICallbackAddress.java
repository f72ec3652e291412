package br.com.mellanor.passenger.taximachine.mapa;

import br.com.mellanor.passenger.taximachine.obj.telas.EnderecoObj;

/** Recebe o endereço de uma geocodificação, ou null quando nenhum foi encontrado. */
public interface ICallbackAddress {
    /**
     * Implementations must accept null, meaning no address was found.
     */
    void callback(EnderecoObj endereco);
}
