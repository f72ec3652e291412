package br.com.mellanor.passenger.taximachine.obj.telas;

import br.com.mellanor.passenger.taximachine.obj.json.ListaEnderecosObj;
import br.com.mellanor.passenger.taximachine.obj.shared.ClienteHistoricoObj;
import br.com.mellanor.passenger.taximachine.util.Util;

/**
 * Uma sugestão de endereço (favorito ou recente) numa lista: as duas linhas que a mostram e o endereço completo por trás.
 */
public class DadosEnderecoObj {

    private boolean favorito;
    private boolean recente;
    private String primeiraLinha;
    private String segundaLinha;
    private EnderecoObj enderecoCompleto;

    /**
     * Do histórico local: primeira linha o apelido (ou o logradouro com número), segunda o logradouro (com apelido) ou "bairro, cidade - UF".
     */
    public void preencherFromHistoricoObj(ClienteHistoricoObj.HistoricoEndereco historico) {
        enderecoCompleto = new EnderecoObj();
        // The address is rebuilt from the history entry before the lines are built, because
        // preencherLinhas reads everything from enderecoCompleto.
        enderecoCompleto.copyDataFrom(null, historico);
        preencherLinhas();
    }

    /**
     * De um endereço salvo (favorito): as mesmas linhas que o do histórico.
     */
    public void preencherFromEnderecoJson(ListaEnderecosObj.EnderecoJson enderecoJson) {
        enderecoCompleto = new EnderecoObj();
        // Only lat, lng, endereco and apelido are copied. Bairro, cidade and uf are not set here.
        enderecoCompleto.setLat(enderecoJson.getLat());
        enderecoCompleto.setLng(enderecoJson.getLng());
        enderecoCompleto.setEndereco(enderecoJson.getEndereco());
        enderecoCompleto.setApelido(enderecoJson.getApelido());
        preencherLinhas();
    }

    private void preencherLinhas() {
        String apelido = enderecoCompleto.getApelido();
        String endereco = enderecoCompleto.getEndereco();
        // With an apelido, the first line is the apelido and the second is endereco. Without one,
        // the first line is endereco.
        if (!Util.ehVazio(apelido)) {
            primeiraLinha = apelido;
            segundaLinha = endereco;
        } else {
            primeiraLinha = endereco;
            // For example, bairro "Centro", cidade "Curitiba" and uf "PR" give "Centro, Curitiba -
            // PR". With no bairro it is "Curitiba - PR"; with all three empty it is "".
            segundaLinha = juntar(juntar(enderecoCompleto.getBairro(), ", ", enderecoCompleto.getCidade()), " - ", enderecoCompleto.getUf());
        }
    }

    /**
     * The separator appears only when both parts are non-empty, for example ("", ", ", "Curitiba")
     * gives "Curitiba". If both are empty, the result is "".
     */
    private static String juntar(String primeiro, String separador, String segundo) {
        if (Util.ehVazio(primeiro)) return Util.ehVazio(segundo) ? "" : segundo;
        return Util.ehVazio(segundo) ? primeiro : primeiro + separador + segundo;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public void setRecente(boolean recente) {
        this.recente = recente;
    }

    public String getPrimeiraLinha() {
        return primeiraLinha;
    }

    public String getSegundaLinha() {
        return segundaLinha;
    }

    public EnderecoObj getEnderecoCompleto() {
        return enderecoCompleto;
    }
}
