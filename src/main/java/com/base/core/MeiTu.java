package com.base.core;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tools.GsonUtils;

import java.util.List;

/**
 * One picture of a tab page, with the placeholder colour its cell shows.
 */
public class MeiTu {
    private String url;
    private transient int color;

    public String getUrl() {
        return url;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Reads the items array [{"url": "..."}]; null when it is no such array.
     */
    public static List<MeiTu> jsonToData(String json) {
        try {
            return GsonUtils.fromJson(json, new TypeToken<List<MeiTu>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
