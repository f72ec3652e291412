package br.com.mellanor.passenger.taximachine;

import android.text.InputFilter;
import android.text.Spanned;

// Classe para o InputFilter, que "em ação" irá remover as quebras de linhas em um EditText
public class InputFilterRemoverQuebraLinhas implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Any line break in the inserted text rejects the whole insertion, not only that
        // character.
        for(int i = start; i < end; i++) {
            if (source.charAt(i) == '\n' || source.charAt(i) == '\r') {
                return "";
            }
        }
        // Null keeps the input as typed.
        return null;
    }
}
