/*
 * Stand-in for WeChat's token endpoint (/sns/oauth2/access_token on api.weixin.qq.com), a sign-in
 * server that can't be had here: a small HTTPS server on this machine that exchanges the
 * authorization code of a WeChat login for a token, as the app registered with appId and secret.
 * Its certificate is the key store named by javax.net.ssl.keyStore.
 */
package com.tencent.wechat;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenEndpoint {
    private final HttpsServer server;

    public TokenEndpoint(int port, final String appId, final String secret) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/sns/oauth2/access_token", exchange -> {
            byte[] body = answer(query(exchange.getRequestURI().getRawQuery()), appId, secret)
                    .toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject answer(Map<String, String> query, String appId, String secret) {
        String code = query.getOrDefault("code", "");
        try {
            if (!appId.equals(query.get("appid"))) {
                return new JSONObject().put("errcode", 40013).put("errmsg", "invalid appid");
            } else if (!secret.equals(query.get("secret"))) {
                return new JSONObject().put("errcode", 40125).put("errmsg", "invalid appsecret");
            } else if (!"authorization_code".equals(query.get("grant_type"))) {
                return new JSONObject().put("errcode", 40002).put("errmsg", "invalid grant_type");
            } else if (code.isEmpty()) {
                return new JSONObject().put("errcode", 41008).put("errmsg", "missing code");
            }
            // Any non-empty code is accepted in this stub, and the tokens and openid are built
            // from it, so code abc gives access_abc, refresh_abc and openid_abc. WeChat instead
            // issues its own tokens and openid, and answers a code it did not issue with an error
            // code.
            return new JSONObject().put("access_token", "access_" + code).put("expires_in", 7200)
                    .put("refresh_token", "refresh_" + code).put("openid", "openid_" + code)
                    .put("scope", "snsapi_userinfo");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }
}
