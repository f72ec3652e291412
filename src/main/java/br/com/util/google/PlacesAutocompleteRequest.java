package br.com.util.google;

import android.content.Context;

import br.com.mellanor.passenger.taximachine.obj.shared.ClienteSetupObj;
import br.com.mellanor.passenger.taximachine.util.CrashUtil;
import br.com.mellanor.passenger.taximachine.util.Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/** Pedidos de autocompletar endereços do Google Places. */
public class PlacesAutocompleteRequest {

    /** Tempo (ms) sem digitação antes de pedir sugestões; a configuração da bandeira pode trocá-lo. */
    public static int AUTOCOMPLETE_REQUEST_DELAY = 500;

    private static PlacesAutocompleteRequest instance;

    /** Recebe as sugestões: vazia sem nenhuma (ou sem API configurada), null numa falha. */
    public interface ICallbackPlaces {
        void callback(ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> listaEnderecos);
    }

    /**
     * Synchronized so that two first calls at the same time still leave a single instance.
     */
    public static synchronized PlacesAutocompleteRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PlacesAutocompleteRequest();
        }
        return instance;
    }

    /**
     * Pede as sugestões para o texto à API de autocompletar configurada (o JSON do Google Places
     * Autocomplete), fora da thread principal; tipo é 1 para a partida, 2 para o destino. O
     * callback é chamado sempre, na thread do pedido.
     */
    public void getAutocomplete(Context context, String texto, int tipo, ICallbackPlaces callback) {
        ClienteSetupObj cliObj = ClienteSetupObj.carregar(context);
        String urlApi = cliObj.getAutocompleteApiUrl();
        // With no URL configured there is no request: the empty list is delivered at once, on the
        // caller's thread rather than a worker's.
        if (Util.ehVazio(urlApi)) {
            callback.callback(new ArrayList<>());
            return;
        }
        // The key is read on the caller's thread before the worker starts. A null key is sent as
        // an empty key= parameter.
        String chave = cliObj.getChave_google_api();
        new Thread(() -> {
            ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> lista;
            try {
                lista = buscar(urlApi + (urlApi.contains("?") ? "&" : "?") + "input=" + URLEncoder.encode(texto, "UTF-8")
                        + "&language=" + Locale.getDefault().toLanguageTag()
                        + "&key=" + URLEncoder.encode(chave == null ? "" : chave, "UTF-8"));
            } catch (IOException | RuntimeException e) {
                // Network, HTTP and JSON failures all end here. Null tells the callback the
                // request failed, which is distinct from an empty list.
                CrashUtil.logException(e);
                lista = null;
            }
            callback.callback(lista);
        }).start();
    }

    private static ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> buscar(String url) throws IOException {
        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        JsonObject resposta;
        // An HTTP error status makes getInputStream throw, so it reaches the callback as null. The
        // body is decoded as UTF-8, and disconnect runs even when reading or parsing throws.
        try (Reader leitor = new InputStreamReader(conexao.getInputStream(), "UTF-8")) {
            resposta = JsonParser.parseReader(leitor).getAsJsonObject();
        } finally {
            conexao.disconnect();
        }
        ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> lista = new ArrayList<>();
        JsonArray previsoes = resposta.getAsJsonArray("predictions");
        // A reply without a predictions array gives an empty list, not a failure.
        if (previsoes == null) {
            return lista;
        }
        for (JsonElement elemento : previsoes) {
            JsonObject previsao = elemento.getAsJsonObject();
            // A prediction without a description throws, and that fails the whole list.
            String descricao = previsao.get("description").getAsString();
            JsonObject formatacao = previsao.getAsJsonObject("structured_formatting");
            // Without structured_formatting, the main text falls back to the full description and
            // the secondary text is null.
            String principal = formatacao != null && formatacao.has("main_text") ? formatacao.get("main_text").getAsString() : descricao;
            String secundario = formatacao != null && formatacao.has("secondary_text") ? formatacao.get("secondary_text").getAsString() : null;
            JsonArray tipos = previsao.getAsJsonArray("types");
            // Um lugar com nome (não uma rua) leva o nome como apelido do endereço.
            boolean lugar = tipos != null && (tipos.contains(new JsonPrimitive("establishment")) || tipos.contains(new JsonPrimitive("point_of_interest")));
            lista.add(new PlaceAutocompleteAdapter.PlaceAutocomplete(
                    previsao.has("place_id") ? previsao.get("place_id").getAsString() : null,
                    descricao, principal, secundario, lugar ? principal : null));
        }
        return lista;
    }
}
