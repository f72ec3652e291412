package br.com.mellanor.passenger.taximachine.obj.enumerator;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.R;

/**
 * Status de um condutor (livre ou ocupado), com o código que o servidor envia e o título da seção que o lista.
 */
public enum StatusTaxiEnum {
    LIVRE("L", R.string.status_taxi_livre),
    OCUPADO("O", R.string.status_taxi_ocupado);

    private final String data;
    /**
     * A string resource id, read through Context.getText.
     */
    private final int texto;

    StatusTaxiEnum(String data, int texto) {
        this.data = data;
        this.texto = texto;
    }

    public String getData() {
        return data;
    }

    /**
     * O título do status de código data; null para um código desconhecido.
     */
    public static CharSequence getText(String data, Context context) {
        for (StatusTaxiEnum status : values()) {
            if (status.data.equals(data)) {
                // getText keeps any styling of the string resource.
                return context.getText(status.texto);
            }
        }

        // An unknown or null code gives null; callers must check.
        return null;
    }
}
