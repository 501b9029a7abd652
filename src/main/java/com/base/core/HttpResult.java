package com.base.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's reply envelope: {"status": <int>, "data": <JSON>}.
 */
public class HttpResult {
    private int status;
    private String data;

    /**
     * Returns null when the reply is not such a JSON object.
     */
    public static HttpResult jsonToHttpResult(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            HttpResult result = new HttpResult();
            result.status = obj.getInt("status");
            result.data = obj.isNull("data") ? null : obj.get("data").toString();
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * The data member as JSON text.
     */
    public String getData() {
        return data;
    }
}
