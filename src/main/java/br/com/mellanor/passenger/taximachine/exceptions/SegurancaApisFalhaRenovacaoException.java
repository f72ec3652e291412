package br.com.mellanor.passenger.taximachine.exceptions;

/**
 * Falha ao renovar o token de sessão depois de um 401; leva o corpo da resposta recusada.
 */
public class SegurancaApisFalhaRenovacaoException extends Exception {

    /**
     * message holds the body of the refused response.
     */
    public SegurancaApisFalhaRenovacaoException(String message) {
        super(message);
    }
}
