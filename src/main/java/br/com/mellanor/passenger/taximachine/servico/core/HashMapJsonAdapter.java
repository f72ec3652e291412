/*
 * Deserializes a JSON object into a HashMap keyed by its member names, converting each value to
 * the class given at construction. Each value goes through the Gson context, so any adapters
 * registered for that class apply as well.
 */
package br.com.mellanor.passenger.taximachine.servico.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Lê um objeto JSON como HashMap de String para o tipo dado, no formato que o Gson comum grava.
 */
public class HashMapJsonAdapter<T> implements JsonDeserializer<HashMap<String, T>> {

    private final Class<T> classeValor;

    public HashMapJsonAdapter(Class<T> classeValor) {
        this.classeValor = classeValor;
    }

    @Override
    public HashMap<String, T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        HashMap<String, T> mapa = new HashMap<>();

        // typeOfT is not consulted. A non-object input, such as an array, makes getAsJsonObject
        // throw IllegalStateException.
        for (Map.Entry<String, JsonElement> item : json.getAsJsonObject().entrySet()) {
            mapa.put(item.getKey(), context.deserialize(item.getValue(), classeValor));
        }
        return mapa;
    }
}
