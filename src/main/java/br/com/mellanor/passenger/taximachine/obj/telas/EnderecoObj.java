package br.com.mellanor.passenger.taximachine.obj.telas;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Objects;

/**
 * Um endereço da tela (origem, parada ou destino): compara por valor e se copia com clone(); origem e destino atuais são instâncias únicas.
 */
public class EnderecoObj implements Serializable, Cloneable {

    private static final EnderecoObj instanceOrigem = new EnderecoObj();
    private static final EnderecoObj instanceDestino = new EnderecoObj();

    private Double lat;
    private Double lng;
    private String endereco;
    private String bairro;
    private String cidade;
    private String uf;
    private String apelido;

    public static EnderecoObj getInstanceOrigem() {
        return instanceOrigem;
    }

    public static EnderecoObj getInstanceDestino() {
        return instanceDestino;
    }

    /**
     * Esvazia o endereço.
     */
    public void apagar() {
        lat = null;
        lng = null;
        endereco = null;
        bairro = null;
        cidade = null;
        uf = null;
        apelido = null;
    }

    /**
     * Todos os campos são imutáveis (String, Double), então a cópia rasa já é independente do original.
     */
    @Override
    public EnderecoObj clone() {
        try {
            return (EnderecoObj) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EnderecoObj outro = (EnderecoObj) o;
        return Objects.equals(lat, outro.lat) && Objects.equals(lng, outro.lng)
                && Objects.equals(endereco, outro.endereco) && Objects.equals(bairro, outro.bairro)
                && Objects.equals(cidade, outro.cidade) && Objects.equals(uf, outro.uf)
                && Objects.equals(apelido, outro.apelido);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lat, lng, endereco, bairro, cidade, uf, apelido);
    }

    /**
     * Null quando não há coordenadas.
     */
    public LatLng getLatLng() {
        return lat == null || lng == null ? null : new LatLng(lat, lng);
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }
}
