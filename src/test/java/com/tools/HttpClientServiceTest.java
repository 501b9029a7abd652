/*
 * Tests HttpClientService against a loopback server that echoes each request's method, raw query
 * and body as JSON, so a test can see exactly what the client sent. A new server on a free port
 * starts before each test and stops after it.
 */
package com.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gl.home.ui.MyApplication;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientServiceTest {
    private HttpServer server;
    private String base;

    /** A loopback server that answers with the request it got; /fail answers 500. */
    @Before
    public void startEchoServer() throws Exception {
        // Port 0 lets the system choose a free port, and base is then built from the port actually
        // bound; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            JsonObject echo = new JsonObject();
            echo.addProperty("method", exchange.getRequestMethod());
            echo.addProperty("query", exchange.getRequestURI().getRawQuery());
            echo.addProperty("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = echo.toString().getBytes(StandardCharsets.UTF_8);
            // The status depends only on the path: /fail gets 500 with the same echo body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopEchoServer() {
        server.stop(0);
    }

    private static Map<String, Object> form() {
        Map<String, Object> form = new LinkedHashMap<>();
        // The space and "&" test encoding, and the null entry tests skipping. LinkedHashMap keeps
        // the order, so the expected body string is stable.
        form.put("name", "mei tu&1");
        form.put("skipped", null);
        form.put("page", 2);
        return form;
    }

    @Test
    public void getAppendsCommonQueryAndReadsReply() throws Exception {
        Map<?, ?> echo = HttpClientService.getForObject(base + "echo?x=1", Map.class);
        assertEquals("GET", echo.get("method"));
        String query = (String) echo.get("query");
        // The common parameters follow the caller's query, with tkn first and mac and did in the
        // middle, since "&" must follow did.
        assertTrue(query, query.startsWith("x=1&tkn="));
        assertTrue(query, query.contains("&mac=" + MyApplication.channel + "&did=" + MyApplication.deviceId + "&"));
    }

    @Test
    public void postSendsFormBodyAndGivesEmptyReplyOnError() throws Exception {
        assertTrue(HttpClientService.httpPost(base + "echo", form()).contains("\"method\":\"POST\""));
        Map<?, ?> echo = HttpClientService.postForObject(base + "echo", form(), Map.class);
        // Form encoding turns the space into "+" and "&" into "%26", and drops the null entry.
        assertEquals("name=mei+tu%261&page=2", echo.get("body"));
        assertEquals("name=mei+tu%261&page=2", HttpClientService.postForField(base + "echo", form(), "body"));
        // A 500 reply yields an empty string rather than an exception.
        assertEquals("", HttpClientService.httpPost(base + "fail", form()));
    }

    @Test
    public void urlsDecodeAndQueriesEncode() {
        // "%20" decodes to a space while "+" stays literal, unlike form decoding.
        assertEquals("美图 a+b", HttpClientService.decodeUrl("%E7%BE%8E%E5%9B%BE%20a+b"));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        params.put("empty", null);
        // In a query a null value becomes "empty=", whereas the form body drops the null entry.
        assertEquals("q=a+b%26c&empty=", HttpClientService.buildQuery(params, "utf-8").toString());
        // The charset argument decides the bytes: in GBK "中" is the two bytes D6 D0.
        assertEquals("q=%D6%D0", HttpClientService.buildQuery(Map.of("q", "中"), "GBK").toString());
    }
}
