package br.com.mellanor.passenger.taximachine;

import android.text.InputFilter;
import android.text.Spanned;

// Classe para o InputFilter, que "em ação" irá remover as quebras de linhas em um EditText
public class InputFilterRemoverQuebraLinhas implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Inserted text with a line break is kept without its line breaks.
        for(int i = start; i < end; i++) {
            if (source.charAt(i) == '\n' || source.charAt(i) == '\r') {
                return source.subSequence(start, end).toString().replaceAll("[\n\r]", "");
            }
        }
        // Null keeps the input as typed.
        return null;
    }
}
