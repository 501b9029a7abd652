/*
 * Holds two shared Gson instances, one pretty-printing and one compact, and routes serialization
 * and parsing through them. toJson defaults to the pretty form. Every fromJson uses the pretty
 * instance, since pretty printing only changes output, not parsing. createGson and
 * createPrettyGson build a new instance on each call instead of returning the shared ones.
 */
package com.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;

public abstract class GsonUtils {
    private static final Gson prettyGson = createGson(true);
    private static final Gson gson = createGson(false);

    public static final Gson createPrettyGson() {
        return createGson(true);
    }

    public static final Gson createGson(boolean pretty) {
        GsonBuilder builder = new GsonBuilder();
        if (pretty) {
            builder.setPrettyPrinting();
        }

        return builder.create();
    }

    public static final Gson getPrettyGson() {
        return prettyGson;
    }

    public static final Gson getGson(boolean pretty) {
        return pretty ? prettyGson : gson;
    }

    public static final String toJson(Object obj) {
        return toJson(obj, true);
    }

    /**
     * Pretty output puts fields on separate indented lines; compact output is a single line.
     */
    public static final String toJson(Object obj, boolean pretty) {
        return pretty ? prettyGson.toJson(obj) : gson.toJson(obj);
    }

    public static final <V> V fromJson(String json, Class<V> classOfT) {
        return prettyGson.fromJson(json, classOfT);
    }

    public static final <V> V fromJson(String json, Type typeOfT) {
        return prettyGson.fromJson(json, typeOfT);
    }

    public static final <V> V fromJson(Reader json, Class<V> classOfT) {
        return prettyGson.fromJson(json, classOfT);
    }

    public static final <V> V fromJson(Reader json, Type typeOfT) {
        return prettyGson.fromJson(json, typeOfT);
    }
}
