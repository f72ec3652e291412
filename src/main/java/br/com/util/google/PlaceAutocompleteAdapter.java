package br.com.util.google;

/**
 * Holder of the autocomplete suggestion type (PlaceAutocomplete), one prediction of the
 * configured autocomplete API.
 */
public class PlaceAutocompleteAdapter {

    /**
     * One prediction: the full description, the place id (null when the API gives none), the main
     * and secondary texts, and the place's name when it is a named place rather than a street.
     */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;
        public String secondary_text;
        private final String mainText;
        private final String apelido;

        /**
         * apelido is the main text when the prediction is a named place and null for a street, so
         * readers of getApelido must handle null.
         */
        public PlaceAutocomplete(CharSequence placeId, CharSequence description, String mainText, String secondaryText, String apelido) {
            this.placeId = placeId;
            this.description = description;
            this.mainText = mainText;
            this.secondary_text = secondaryText;
            this.apelido = apelido;
        }

        public String getMainText() {
            return mainText;
        }

        public String getApelido() {
            return apelido;
        }

        @Override
        public String toString() {
            // Throws NullPointerException if description is null; PlacesAutocompleteRequest always
            // fills it from the prediction's description.
            return description.toString();
        }
    }
}
