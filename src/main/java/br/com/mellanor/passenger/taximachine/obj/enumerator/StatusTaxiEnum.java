package br.com.mellanor.passenger.taximachine.obj.enumerator;

import android.content.Context;

/**
 * Status de um condutor (livre ou ocupado), com o código que o servidor envia e o título da seção que o lista.
 */
public enum StatusTaxiEnum {
    LIVRE("L", "status_taxi_livre"),
    OCUPADO("O", "status_taxi_ocupado");

    private final String data;
    private final String nomeTexto;

    StatusTaxiEnum(String data, String nomeTexto) {
        this.data = data;
        this.nomeTexto = nomeTexto;
    }

    public String getData() {
        return data;
    }

    /**
     * O título do status de código data (string nomeTexto dos recursos); null para um código desconhecido.
     */
    public static CharSequence getText(String data, Context context) {
        for (StatusTaxiEnum status : values()) {
            if (status.data.equals(data)) {
                return context.getText(context.getResources().getIdentifier(status.nomeTexto, "string", context.getPackageName()));
            }
        }

        return null;
    }
}
