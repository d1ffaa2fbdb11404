/*
 * Stand-in for the SDK's account server (a sign-in service that can't be had here): a small HTTP
 * server on this machine's loopback that answers the login, oauth login and event requests that
 * RequestManager sends, for the accounts its caller gives it. Every request is kept so that a
 * caller can read it back.
 */
package com.ralrotia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AccountServer {
    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static AccountServer start(int port) throws IOException {
        AccountServer accountServer = new AccountServer(port);
        accountServer.server.start();
        return accountServer;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addAccount(String uname, String password) {
        passwords.put(uname, password);
    }

    /** Each request's form params, with its path under "path". */
    public List<Map<String, String>> requests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath().substring(1);
        params.put("path", path);
        requests.add(params);
        JSONObject reply;
        try {
            switch (path) {
                case "login":
                    reply = login(params);
                    break;
                case "oauth/login":
                    reply = oauthLogin(params);
                    break;
                case "event":
                    reply = new JSONObject().put("state", 1);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject login(Map<String, String> params) throws Exception {
        String uname = params.get("uname");
        String password = passwords.get(uname);
        if (password == null || !password.equals(params.get("upwd"))) {
            return new JSONObject().put("state", 0).put("msg", "帐号或密码错误");
        }
        return new JSONObject().put("state", 1).put("data", userData("u" + Math.abs(uname.hashCode()))
                .put("uname", uname));
    }

    private JSONObject oauthLogin(Map<String, String> params) throws Exception {
        String openid = params.getOrDefault("openid", "");
        String accessToken = params.getOrDefault("access_token", "");
        if (openid.isEmpty() || accessToken.isEmpty()) {
            return new JSONObject().put("state", 0).put("msg", "授权已失效，请重新登录");
        }
        JSONObject oauthInfo = new JSONObject().put("openid", openid).put("access_token", accessToken)
                .put("refresh_token", params.getOrDefault("refresh_token", ""));
        return new JSONObject().put("state", 1).put("data", userData(params.get("type") + "_" + openid)
                .put("oauthinfo", oauthInfo.toString()));
    }

    private static JSONObject userData(String uid) throws Exception {
        return new JSONObject().put("uid", uid).put("token", UUID.randomUUID().toString())
                .put("bp", "").put("bm", "").put("nurl", "");
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        Map<String, String> params = new HashMap<>();
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
