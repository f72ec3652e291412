package br.com.mellanor.passenger.taximachine.obj.telas;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteHistoricoObj;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Objects;

/**
 * Um endereço da tela (origem, parada ou destino): compara por valor e se copia com clone(); origem, destino e busca no mapa atuais são instâncias únicas.
 */
public class EnderecoObj implements Serializable, Cloneable {

    /**
     * Values kept in tipoEndereco. 0, the default and what apagar() sets, means the address has no
     * type.
     */
    private static final int TIPO_ENDERECO_ORIGEM = 1;
    private static final int TIPO_ENDERECO_PARADA = 2;
    private static final int TIPO_ENDERECO_DESTINO = 3;

    /**
     * One shared object each for the whole process. apagar() and copyDataFrom() change it in
     * place, so a caller that needs a fixed snapshot should keep a clone().
     */
    private static final EnderecoObj instanceOrigem = new EnderecoObj();
    private static final EnderecoObj instanceDestino = new EnderecoObj();
    private static final EnderecoObj instanceSearch = new EnderecoObj();

    /**
     * Boxed so that null means "no coordinate". getLatLng() returns null unless both are set.
     */
    private Double lat;
    private Double lng;
    /**
     * Logradouro com número ("Rua X, 123"), como o geocoder o monta.
     */
    private String endereco;
    private String bairro;
    private String cidade;
    private String uf;
    private String apelido;
    private String cep;
    private String complemento;
    private String provider;
    private boolean fromGPS;
    private boolean novo;
    private boolean naoInformado;
    private int tipoEndereco;

    public static EnderecoObj getInstanceOrigem() {
        return instanceOrigem;
    }

    public static EnderecoObj getInstanceDestino() {
        return instanceDestino;
    }

    /**
     * O endereço que o seletor no mapa (LocalizacaoAtualActivity) devolve.
     */
    public static EnderecoObj getInstanceSearch() {
        return instanceSearch;
    }

    /**
     * Esvazia o endereço.
     */
    public void apagar() {
        // Leaves every field at its default, so the object equals a new EnderecoObj().
        lat = null;
        lng = null;
        endereco = null;
        bairro = null;
        cidade = null;
        uf = null;
        apelido = null;
        cep = null;
        complemento = null;
        provider = null;
        fromGPS = false;
        novo = false;
        naoInformado = false;
        tipoEndereco = 0;
    }

    /**
     * Copia os dados de endereço de outro (o resultado do geocoder, que pode ser null: nada muda); tipo e "não informado" ficam.
     */
    public void copyDataFrom(EnderecoObj outro) {
        if (outro == null) return;

        // Coordinates are replaced only as a complete pair. A source with no position keeps the
        // current point rather than a half-filled one.
        if (outro.lat != null && outro.lng != null) {
            lat = outro.lat;
            lng = outro.lng;
        }
        // Text fields are overwritten even when the source has null, so a sparser result clears
        // what was here. fromGPS, novo, naoInformado and tipoEndereco are not copied.
        endereco = outro.endereco;
        bairro = outro.bairro;
        cidade = outro.cidade;
        uf = outro.uf;
        apelido = outro.apelido;
        cep = outro.cep;
        complemento = outro.complemento;
        provider = outro.provider;
    }

    /**
     * Copia os dados de um endereço do histórico local.
     */
    public void copyDataFrom(Context context, ClienteHistoricoObj.HistoricoEndereco historico) {
        // historico must not be null. Unlike the other overload, lat and lng are copied even when
        // null, and cep, complemento and provider keep their previous values.
        lat = historico.getLat();
        lng = historico.getLng();
        endereco = historico.getEndereco();
        bairro = historico.getBairro();
        cidade = historico.getCidade();
        uf = historico.getUf();
        apelido = historico.getApelido();
    }

    /**
     * Nome curto para a linha do endereço: o apelido, senão o logradouro com número, senão o bairro, senão a cidade; "" sem nenhum.
     */
    public String getDisplayNameResumido() {
        // Order of precedence, with emptiness as Util.ehVazio decides. Example: apelido "Casa"
        // with endereco "Rua X, 123" gives "Casa"; without apelido it gives "Rua X, 123".
        if (!Util.ehVazio(apelido)) return apelido;
        if (!Util.ehVazio(endereco)) return endereco;
        if (!Util.ehVazio(bairro)) return bairro;
        if (!Util.ehVazio(cidade)) return cidade;
        return "";
    }

    /**
     * Como getDisplayNameResumido(), mas um destino marcado como não informado mostra o texto "naoInformar".
     */
    public String getDisplayNameResumido(Context context) {
        // naoInformado wins over any stored text, even when apelido or endereco is set.
        if (naoInformado) {
            return context.getString(R.string.naoInformar);
        }

        return getDisplayNameResumido();
    }

    /**
     * O logradouro sem o número: o endereço até a primeira vírgula.
     */
    public String getLogradouro() {
        if (endereco == null) return null;

        // "Rua X, 123" gives "Rua X". With no comma the whole string is returned untrimmed. With a
        // leading comma the result is "".
        int virgula = endereco.indexOf(',');
        return virgula < 0 ? endereco : endereco.substring(0, virgula).trim();
    }

    public String recuperarLogradouroComNumero() {
        return endereco;
    }

    /**
     * Tem posição válida e um endereço escrito.
     */
    public boolean isValid() {
        // Both a usable position and a non-empty endereco are required. A geocoded point without a
        // street line is not valid.
        return !Util.invalidPosition(this) && !Util.ehVazio(endereco);
    }

    /**
     * Todos os campos são imutáveis (String, Double, primitivos), então a cópia rasa já é independente do original.
     */
    @Override
    public EnderecoObj clone() {
        try {
            // EnderecoObj implements Cloneable, so the catch cannot run. AssertionError only
            // guards that contract.
            return (EnderecoObj) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is compared rather than instanceof, so an instance of a subclass never equals
        // an EnderecoObj.
        if (o == null || getClass() != o.getClass()) return false;
        EnderecoObj outro = (EnderecoObj) o;
        // Flags and tipoEndereco take part too, so the same place as origin and as destination
        // compare unequal. Double.equals makes 0.0 differ from -0.0.
        return Objects.equals(lat, outro.lat) && Objects.equals(lng, outro.lng)
                && Objects.equals(endereco, outro.endereco) && Objects.equals(bairro, outro.bairro)
                && Objects.equals(cidade, outro.cidade) && Objects.equals(uf, outro.uf)
                && Objects.equals(apelido, outro.apelido) && Objects.equals(cep, outro.cep)
                && Objects.equals(complemento, outro.complemento) && Objects.equals(provider, outro.provider)
                && fromGPS == outro.fromGPS && novo == outro.novo && naoInformado == outro.naoInformado
                && tipoEndereco == outro.tipoEndereco;
    }

    @Override
    public int hashCode() {
        // Must cover the same fields as equals(). Because every field is mutable, changing one
        // after putting the object in a HashSet or HashMap key loses it there.
        return Objects.hash(lat, lng, endereco, bairro, cidade, uf, apelido, cep, complemento, provider,
                fromGPS, novo, naoInformado, tipoEndereco);
    }

    /**
     * Null quando não há coordenadas.
     */
    public LatLng getLatLng() {
        // LatLng clamps latitude to -90..90 and wraps longitude, so a stored lng of 190 comes out
        // as -170.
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

    public String getCep() {
        return cep;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * A origem veio da posição do GPS e o passageiro não a trocou.
     */
    public boolean isFromGPS() {
        return fromGPS;
    }

    /**
     * Marca o endereço como novo (já usado numa solicitação feita).
     */
    public void setNovo(boolean novo) {
        this.novo = novo;
    }

    public boolean isNaoInformado() {
        return naoInformado;
    }

    public void setNaoInformado(boolean naoInformado) {
        this.naoInformado = naoInformado;
    }

    /**
     * TIPO_ENDERECO_ORIGEM, TIPO_ENDERECO_PARADA ou TIPO_ENDERECO_DESTINO; 0 sem tipo.
     */
    public int getTipoEndereco() {
        return tipoEndereco;
    }

    public void setTipoEndereco(int tipoEndereco) {
        this.tipoEndereco = tipoEndereco;
    }

    /**
     * These helpers set the same constants that getTipoEndereco() reports.
     */
    public void setTipoEnderecoOrigem() {
        tipoEndereco = TIPO_ENDERECO_ORIGEM;
    }

    public void setTipoEnderecoParada() {
        tipoEndereco = TIPO_ENDERECO_PARADA;
    }

    public void setTipoEnderecoDestino() {
        tipoEndereco = TIPO_ENDERECO_DESTINO;
    }
}
