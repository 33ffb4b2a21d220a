package com.beldarex.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gson for the server's JSON, whose dates come in the WCF form "/Date(1500000000000-0300)/":
 * milliseconds since the epoch, then an optional offset that does not change the instant.
 */
public class GsonHelper {

    private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    public static Gson createWcfGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    @Override
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                        Matcher m = WCF_DATE.matcher(json.getAsString());
                        if (!m.matches()) {
                            throw new JsonParseException("Not a WCF date: " + json.getAsString());
                        }
                        return new Date(Long.parseLong(m.group(1)));
                    }
                })
                .create();
    }
}
