/*
 * Holds fixed integer constants: _all as zero, then model and viewmodel.
 */
package br.com.mellanor.passenger.taximachine;

public class BR {

    //region [Constantes]

    public static final int _all = 0;
    public static final int model = 1;
    public static final int viewmodel = 2;

    //endregion
}
