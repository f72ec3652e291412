/*
 * Keeps the passenger's saved cards in one process-wide instance backed by SharedPreferences.
 * getInstance reads the stored JSON array once per process. setCartoes replaces the array in
 * memory and writes it back, and apagar clears it the same way. Every path uses the same
 * preferences file and key. The array lives only in the instance, so getInstance must run before
 * any other call.
 */
package br.com.mellanor.passenger.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Cartões de crédito do passageiro que o login traz, guardados nas SharedPreferences (Gson JSON).
 */
public class ClienteCartoesObj {

    /**
     * Created lazily and never reset, so later getInstance calls ignore their Context and return
     * the cached cards.
     */
    private static ClienteCartoesObj instance = null;

    private CartaoObj[] cartoes;

    private ClienteCartoesObj() {}

    public static ClienteCartoesObj getInstance(Context context) {
        if (instance == null) {
            instance = new ClienteCartoesObj();
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            // With no stored key, the empty default reaches Gson, which returns null for empty
            // input, so cartoes starts as null until cards are set.
            instance.cartoes = new Gson().fromJson(sharedPreferences.getString("ClienteCartoesObj_cartoes_json", ""), CartaoObj[].class);
        }

        return instance;
    }

    /**
     * Troca os cartões pelos que o servidor enviou (null apaga) e salva.
     */
    public void setCartoes(CartaoObj[] cartoes, Context context) {
        this.cartoes = cartoes;
        salvar(context);
    }

    public void salvar(Context context) {
        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        // A null array is stored as the empty string, which getInstance reads back as null, so
        // clearing survives a restart.
        preferenceEditor.putString("ClienteCartoesObj_cartoes_json", cartoes == null ? "" : new Gson().toJson(cartoes));
        // apply writes in the background, but the in-memory array is already updated, so reads in
        // this process see the change at once.
        preferenceEditor.apply();
    }

    public void apagar(Context context) {
        // Goes through setCartoes so the cleared state is persisted too, not just dropped from
        // memory.
        setCartoes(null, context);
    }

    public CartaoObj[] getCartoes() {
        // May be null, either when nothing was stored or after apagar.
        return cartoes;
    }

    /**
     * Um cartão salvo no servidor.
     */
    public static class CartaoObj implements Serializable {
        private String id;
        private String ultimos_digitos;
        private String operadora;
        private String urlIcone;
        private boolean pendente;

        public String getId() {
            return id;
        }

        public String getUltimos_digitos() {
            return ultimos_digitos;
        }

        public String getOperadora() {
            return operadora;
        }

        public String getUrlIcone() {
            return urlIcone;
        }

        public boolean isPendente() {
            return pendente;
        }
    }
}
