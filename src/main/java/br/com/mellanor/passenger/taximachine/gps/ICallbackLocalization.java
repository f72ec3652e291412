package br.com.mellanor.passenger.taximachine.gps;

import com.google.android.gms.common.ConnectionResult;

/**
 * Receives the fixes of LocationGooglePlayRetriever, or the reason none can be taken.
 */
public interface ICallbackLocalization {

    void measurementTaken(GPSDataObj gps, boolean isSameLocation);

    /**
     * Called instead of measurementTaken when no fix can be taken.
     */
    void measurementError(ConnectionResult connectionResult);
}
