package br.com.mellanor.passenger.taximachine.util;

/** Callback com dois valores de resultado. */
public interface IDoubleCallback<A, B> {
    /**
     * The meaning and order of the two values are set by each use.
     */
    void callback(A primeiro, B segundo);
}
