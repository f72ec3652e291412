package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;

import com.google.gson.Gson;

import br.com.mellanor.passenger.taximachine.obj.json.BandeiraConfiguracaoObj;

/** Bandeiras cujos vouchers o passageiro pode usar, vindas da configuração da bandeira. */
public class BandeiraUtil {

    private static final String SHARED_PREFS = "SHARED_PREFS";
    private static final String CHAVE_LISTA_BANDEIRAS = "BandeiraUtil_listaBandeiras";

    /** Guarda a lista (em JSON); uma lista nula apaga a guardada. */
    public static void setListaBandeiras(Context context, BandeiraConfiguracaoObj.BandeirasVoucher[] bandeiras) {
        // A null string removes the key. apply writes to disk in the background, but reads in this
        // process see the new value at once.
        context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putString(CHAVE_LISTA_BANDEIRAS, bandeiras == null ? null : new Gson().toJson(bandeiras))
                .apply();
    }
}
