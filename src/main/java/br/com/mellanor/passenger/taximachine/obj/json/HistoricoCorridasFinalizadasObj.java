package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta de uma página do histórico de corridas do passageiro.
 */
public class HistoricoCorridasFinalizadasObj extends DefaultObj {

    private String user_id;
    private String cliente_id;
    private Integer pagina;
    private boolean apenasFinalizadas;
    private CorridaFinalizadaJson[] response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public Integer getPagina() {
        return pagina;
    }

    public void setPagina(Integer pagina) {
        this.pagina = pagina;
    }

    public boolean isApenasFinalizadas() {
        return apenasFinalizadas;
    }

    public void setApenasFinalizadas(boolean apenasFinalizadas) {
        this.apenasFinalizadas = apenasFinalizadas;
    }

    public CorridaFinalizadaJson[] getResponse() {
        return response;
    }

    /**
     * Uma corrida do histórico.
     */
    public static class CorridaFinalizadaJson implements Serializable {
        private String id;
        private String data_hora_solicitacao;
        private String status_solicitacao;
        private String endereco_partida;
        private String endereco_destino;
        private Double valor_corrida;
    }
}
