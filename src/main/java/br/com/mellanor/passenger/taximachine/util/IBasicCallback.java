package br.com.mellanor.passenger.taximachine.util;

/** Callback sem parâmetros, chamado quando uma ação termina. */
public interface IBasicCallback {
    /**
     * Carries no result, only the fact that the action finished.
     */
    void callback();
}
