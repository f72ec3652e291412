package br.com.mellanor.passenger.taximachine.util;

/** Callback com um valor de resultado. */
public interface ISimpleCallback<T> {
    /**
     * The value may be null. Callers here use null to mean no result.
     */
    void callback(T valor);
}
