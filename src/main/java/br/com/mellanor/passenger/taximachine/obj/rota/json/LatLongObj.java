package br.com.mellanor.passenger.taximachine.obj.rota.json;

import java.io.Serializable;

/**
 * Um ponto (latitude, longitude) de rota ou de busca.
 */
public class LatLongObj implements Serializable {

    /**
     * Either coordinate may be null. Lookups such as ClienteHistoricoObj.getEnderecoFromLatLngObj
     * then return null.
     */
    private Double lat;
    private Double lng;

    public LatLongObj(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
