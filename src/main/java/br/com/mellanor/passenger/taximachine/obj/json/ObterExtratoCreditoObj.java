package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Pedido e resposta de uma página do extrato da carteira de créditos: o saldo e os lançamentos.
 */
public class ObterExtratoCreditoObj extends DefaultObj {

    /**
     * This is the starting position of the requested page. As an int, it sends 0 when left unset.
     */
    private int posicaoPartida;
    private ExtratoCreditoJson response;

    public int getPosicaoPartida() {
        return posicaoPartida;
    }

    public void setPosicaoPartida(int posicaoPartida) {
        this.posicaoPartida = posicaoPartida;
    }

    public ExtratoCreditoJson getResponse() {
        return response;
    }

    /**
     * O conteúdo da resposta; sem jwtRecargaPix a tela não oferece a recarga.
     */
    public static class ExtratoCreditoJson implements Serializable {
        /**
         * This is boxed and is null when the response has no balance. Check it before unboxing.
         */
        private Float saldo;
        private ExtratoItem[] extrato;
        private String jwtRecargaPix;

        public Float getSaldo() {
            return saldo;
        }

        public ExtratoItem[] getExtrato() {
            return extrato;
        }

        public String getJwtRecargaPix() {
            return jwtRecargaPix;
        }
    }

    /**
     * Um lançamento do extrato; o valor vem como texto, negativo nos débitos.
     */
    public static class ExtratoItem implements Serializable {
        private String nome;
        private String dataHora;
        /**
         * This is text, so parse it before doing arithmetic. A leading minus marks a debit.
         */
        private String valor;
        /**
         * A primitive boolean: an entry sent without this flag reads as not reversed.
         */
        private boolean estornado;
        private String tipoFatoGerador;

        public String getNome() {
            return nome;
        }

        public String getDataHora() {
            return dataHora;
        }

        public String getValor() {
            return valor;
        }

        public boolean isEstornado() {
            return estornado;
        }

        public String getTipoFatoGerador() {
            return tipoFatoGerador;
        }
    }
}
