package br.com.mellanor.passenger.taximachine.obj.enumerator;

/**
 * Status do pagamento da taxa de cancelamento de uma corrida, com o código que o servidor envia.
 */
public enum StatusPagamentoCancelamentoEnum {
    /**
     * D is the server's code; only it is compared with server data.
     */
    DESCARTADO("D");

    private final String data;

    StatusPagamentoCancelamentoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
