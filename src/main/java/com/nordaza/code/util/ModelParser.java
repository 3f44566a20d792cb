package com.nordaza.code.util;

import com.google.gson.Gson;

/** Maps a JSON reply onto a model's public fields; null for empty or bad JSON. */
public class ModelParser {

    private static final Gson GSON = new Gson();

    public static <T> T parseModel(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            Log.i("parseModel " + cls.getSimpleName() + ": " + e);
            return null;
        }
    }
}
