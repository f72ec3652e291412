/*
 * Gson deserializer that reads a Boolean from a JSON boolean, a string or a number: the strings
 * "1"/"true" and "0"/"false", in any case, map to true and false, the numbers 1 and 0 likewise,
 * and any other string or number gives null.
 */
package br.com.mellanor.passenger.taximachine.servico.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanJsonAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // Objects and arrays are not JsonPrimitive and fail this cast.
        JsonPrimitive jsonPrimitive = (JsonPrimitive) json;
        Boolean convertedValue;
        if (jsonPrimitive.isBoolean()) {
            convertedValue = json.getAsBoolean();

        } else if (jsonPrimitive.isString()) {
            String stringValue = json.getAsString();
            if ("1".equalsIgnoreCase(stringValue) || "true".equalsIgnoreCase(stringValue)) {
                convertedValue = true;

            } else if ("0".equalsIgnoreCase(stringValue) || "false".equalsIgnoreCase(stringValue)) {
                convertedValue = false;

            } else {
                convertedValue = null;
            }

        } else {
            // getAsInt truncates decimals, so 1.7 gives 1 and thus true, while 2 or -1 give null.
            int intValue = json.getAsInt();
            if (intValue < 0 || intValue > 1) {
                convertedValue = null;

            } else {
                convertedValue = intValue != 0;
            }
        }
        return convertedValue;
    }
}
