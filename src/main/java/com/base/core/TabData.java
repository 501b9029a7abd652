package com.base.core;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tools.GsonUtils;

import java.util.List;

/**
 * One gallery tab: its id, sent back as tabId, and its title.
 */
public class TabData {
    private int id;
    private String text;

    public TabData(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * Reads [{"id": 1, "text": "..."}] into a list that can be added to; null when it is no such
     * array.
     */
    public static List<TabData> jsonToData(String json) {
        try {
            return GsonUtils.fromJson(json, new TypeToken<List<TabData>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
