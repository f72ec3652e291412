/*
 * Copies the latitude, longitude and accuracy of a Location when it is built. Because the class is
 * Serializable, the fix can be written with Java serialization.
 */
package br.com.mellanor.passenger.taximachine.gps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * One position fix of the passenger: latitude, longitude and accuracy in metres.
 */
public class GPSDataObj implements Serializable {

    /**
     * The field is boxed, but the constructor always fills it from a primitive, so it is never
     * null after construction.
     */
    private Double latitude;
    private Double longitude;
    private double acuracia;

    public GPSDataObj(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // The float from getAccuracy is widened to double.
        this.acuracia = location.getAccuracy();
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public double getAcuracia() {
        return acuracia;
    }

    /**
     * Each call builds a new LatLng from the stored coordinates.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
