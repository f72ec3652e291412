package br.com.util.google;

/** Pedidos de autocompletar endereços do Google Places. */
public class PlacesAutocompleteRequest {

    /** Tempo (ms) sem digitação antes de pedir sugestões; a configuração da bandeira pode trocá-lo. */
    public static int AUTOCOMPLETE_REQUEST_DELAY = 500;
}
