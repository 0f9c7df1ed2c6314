/*
 * Wraps a token and a message in a JSON body, posts it to a path on the server named by a system
 * property, and returns the body of a 200 answer as text.
 */
package com.valmeza.livingdetection.util;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts to the verification server, whose address is the system property
 * "livingdetection.server" (for example http://host:port).
 */
public class VerifyMsgUploader {
    public static final String SERVER_PROPERTY = "livingdetection.server";
    /**
     * Applies to connecting and to reading separately, so one call can wait about twice this long.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Returns the server's answer, or null when there is no server or it fails or times out.
     */
    public static String uploadVerifyMsg(String token, String verifyMsg) {
        JSONObject body = new JSONObject();
        body.put("token", token);
        body.put("verifyMsg", verifyMsg);
        return post("/verify", body);
    }

    public static String uploadLog(String token, String log) {
        JSONObject body = new JSONObject();
        body.put("token", token);
        body.put("log", log);
        return post("/log", body);
    }

    private static String post(String path, JSONObject body) {
        // Read on each call, so setting the property later takes effect at once; a blank value
        // means no request is made at all.
        String server = System.getProperty(SERVER_PROPERTY);
        if (StringUtil.isBlank(server)) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // Turning on output makes HttpURLConnection send a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toJSONString().getBytes("UTF-8"));
            out.close();
            // Only 200 counts; any other status, other 2xx codes included, gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            // Logged with debug, since MyLog.error could queue one more upload for each failed
            // one.
            MyLog.debug("upload failed: " + e);
            return null;
        }
    }
}
