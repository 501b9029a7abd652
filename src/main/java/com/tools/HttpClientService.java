/*
 * Sends HTTP requests to a backend and turns the responses into objects. GET goes through httpGet,
 * which appends a fixed query of client parameters, and getForObject parses the body with the
 * shared pretty Gson. POST goes through httpPost, which sends the map as a form-encoded body
 * without the common query; postForObject or postForField then parse the result. baseUrl comes
 * from the meitu.baseUrl system property, with a default. Helper methods read streams, decode
 * percent-encoded text and build query strings.
 */
package com.tools;

import android.util.Log;

import com.gl.home.ui.MyApplication;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpClientService {

    public static final String baseUrl = System.getProperty("meitu.baseUrl", "http://backend.example/");

    protected static Gson gson = GsonUtils.getPrettyGson();
    protected Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Ends with '?' so getCommonQuery, which starts with '&', can follow directly, e.g. "list"
     * becomes baseUrl + "list?".
     */
    public static String buildUrl(String url) {
        return baseUrl + url + "?";
    }

    public static String getCommonQuery() {
        return "&tkn=YOUR_API_TOKEN&cid=YOUR_CLIENT_ID&av=1.0.0&mac="
                + MyApplication.channel + "&did=" + MyApplication.deviceId + "&chn=wnl_anzhi&cc=CN&lang=zh&bd=YOUR_BUNDLE_ID";
    }

    /**
     * A non-200 response gives "", which Gson parses to null.
     */
    public static <V> V postForObject(String url, Map<String, Object> entity,
                                      Type type) throws Exception {
        String json = httpPost(url, entity);
        return gson.fromJson(json, type);
    }

    /**
     * Parses the body as a JSON object and returns one top-level field. The empty body from a
     * non-200 response makes the JSONObject constructor throw.
     */
    public static Object postForField(String url, Map<String, Object> entity,
                                      String field) throws Exception {
        String json = httpPost(url, entity);
        JSONObject jsObj = new JSONObject(json);
        return jsObj.get(field);
    }

    public static <V> V getForObject(String url, Type type) throws Exception {
        String json = httpGet(url);
        return gson.fromJson(json, type);
    }

    /**
     * Creates a new DefaultHttpClient on each call and reads the body as UTF-8 whatever the status
     * code.
     */
    public static String httpGet(String url) throws IOException {
        url = url + getCommonQuery();
        HttpGet request = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(request);
        return EntityUtils.toString(response.getEntity(), "utf-8");
    }

    /**
     * Builds key=value pairs from the map, URL-encoded in UTF-8 and joined by '&', skipping null
     * values and dropping the trailing '&'; e.g. {a=1, b=null} gives "a=1". Only a 200 response
     * returns its body; other codes return "". Exceptions are printed and then rethrown.
     */
    public static String httpPost(String url, Map<String, Object> entity)
            throws Exception {

        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, Object> entry : entity.entrySet()) {
            Object value = entry.getValue();
            if (value != null)
                content.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(value.toString(), "utf-8")).append('&');
        }
        if (content.length() > 0)
            content.deleteCharAt(content.length() - 1);
        Log.d("AppLog", url + content.toString());
        HttpURLConnection conn;
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(4000);
            OutputStreamWriter out = new OutputStreamWriter(
                    conn.getOutputStream(), "utf-8");
            out.write(content.toString());
            out.flush();
            out.close();
            int responseCode = conn.getResponseCode();
            Log.d("AppLog", "code :" + responseCode);
            if (responseCode == 200) {
                byte[] buff = readStream(conn.getInputStream());
                // Decoded with the platform default charset, not the UTF-8 used for the request
                // body.
                String respText = new String(buff);
                Log.d("AppLog", "json :" + respText);
                return respText;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Copies the stream in 1024-byte chunks until end of stream, then closes it.
     */
    public static byte[] readStream(InputStream in) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int len; (len = in.read(buffer)) != -1; ) {
            bout.write(buffer, 0, len);
        }
        in.close();
        return bout.toByteArray();
    }

    /**
     * Works in two passes: the first counts output bytes, each "%XX" counting as one, and the
     * second fills them in. For example, "a%20b" gives 3 bytes and "a b". Other characters keep
     * only their low 8 bits. Each '%' must be followed by two hex digits, or charAt or
     * Integer.valueOf throws.
     */
    public static String decodeUrl(String url) {
        int len = 0;
        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) == '%') {
                i = i + 2;
            }
            len++;
        }
        byte[] data = new byte[len];
        for (int i = 0, j = 0; i < url.length(); i++, j++) {
            if (url.charAt(i) != '%') {
                data[j] = (byte) url.charAt(i);
            } else {
                String param = "" + url.charAt(i + 1) + url.charAt(i + 2);
                data[j] = Integer.valueOf(param, 16).byteValue();
                i = i + 2;

            }
        }
        String result = "";
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null values become empty strings. With an empty map, deleteCharAt throws and the catch
     * returns the empty buffer; an encoding failure likewise returns whatever was built so far.
     */
    public static StringBuffer buildQuery(Map<String, String> params,
                                          final String encoding) {
        final StringBuffer sb = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey())
                        .append('=')
                        .append(URLEncoder
                                .encode(entry.getValue() == null ? "" : entry
                                        .getValue(), encoding)).append('&');
            }
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }
}
