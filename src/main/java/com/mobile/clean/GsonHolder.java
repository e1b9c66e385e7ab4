/*
 * Holds one shared Gson instance, built once when the class loads. Its only custom rule is how a
 * JSON value is read into a primitive int field; every other type uses Gson's defaults.
 */
package com.mobile.clean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class GsonHolder {
    public static final Gson gson;

    static {
        // ints that cannot be read fall back to 0
        gson = new GsonBuilder().registerTypeAdapter(int.class, new JsonDeserializer<Integer>() {
            @Override
            public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                // A numeric string such as "12" parses to 12, while "abc" throws
                // NumberFormatException. A JSON object or array that is not a single number fails
                // in getAsInt with another exception, which the second clause also turns into 0.
                Integer i = 0;
                try {
                    i = json.getAsInt();
                } catch (NumberFormatException e) {
                    i = 0;
                } catch (Exception e) {
                    i = 0;
                }
                return i;
            }
        }).create();
    }
}
