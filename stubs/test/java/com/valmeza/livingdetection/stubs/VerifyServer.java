// Stand-in for the verification server that VerifyMsgUploader posts to, on 127.0.0.1. /verify checks that
// the verify message was made for the posted token (its "token" is the hex MD5 of the Base64-decoded
// token) and answers {code:"0000", msg, recID}, or code "1001" with msg; /log keeps the logs posted.
package com.valmeza.livingdetection.stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class VerifyServer {
    private final HttpServer server;
    private int records = 0;
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    public VerifyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify", exchange -> answer(exchange, verify(read(exchange))));
        server.createContext("/log", exchange -> {
            logs.add(read(exchange).getString("log"));
            answer(exchange, reply("0000", "logged"));
        });
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject verify(JSONObject body) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Base64.getDecoder().decode(body.getString("token")));
            String expected = String.format("%032x", new BigInteger(1, md5));
            if (expected.equals(JSONObject.parseObject(body.getString("verifyMsg")).getString("token"))) {
                JSONObject ok = reply("0000", "verified");
                ok.put("recID", "REC" + ++records);
                return ok;
            }
        } catch (Exception e) {
            // not a verify message: refused below
        }
        return reply("1001", "verify message does not belong to the token");
    }

    private static JSONObject reply(String code, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static JSONObject read(HttpExchange exchange) throws IOException {
        return JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
