// Stand-in for the cloud's device-share API (the server that ShareUserManager's Retrofit client
// calls): a small HTTP server on this machine that keeps shares in <files dir>/funsdk/shares.json
// and checks users against the SDK stand-in's account store. Start it with ShareServer.start(port)
// and point the app's SHARE_SERVER_URL meta-data at it.
package com.lib;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ShareServer {
    static final int OK = 2000, BAD_USER = 4000, NOT_FOUND = 4004, FOR_YOURSELF = 4101, DELETED = 4124;
    static final String SHARES = "shares";
    static HttpServer server;

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ShareServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The request's query parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().split("/")[1];
        Map<String, String> q = query(exchange);
        JSONObject reply = new JSONObject();
        synchronized (SDKStore.class) {
            String name = q.get("uname");
            if (name == null || FunSDK.checkUser(name, q.get("upass")) != 0) {
                reply.put("code", BAD_USER);
            } else {
                reply = answer(op, name, q);
            }
        }
        byte[] body = URLEncoder.encode(reply.toJSONString(), "UTF-8").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JSONObject shares() {
        return SDKStore.get(SHARES);
    }

    static String nameOfId(String id) {
        for (String name : FunSDK.users().keySet()) {
            if (FunSDK.users().getJSONObject(name).getString("id").equals(id)) {
                return name;
            }
        }
        return null;
    }

    static boolean owns(String name, String devId) {
        JSONObject devs = FunSDK.users().getJSONObject(name).getJSONObject("devs");
        return devs != null && devs.containsKey(devId);
    }

    static JSONObject share(String owner, String acceptor, String devId, String powers, int state) {
        JSONObject s = new JSONObject(true);
        s.put("id", String.valueOf(System.nanoTime()));
        s.put("uuid", devId);
        s.put("owner", owner);
        s.put("acceptor", acceptor);
        s.put("ret", state);
        s.put("powers", powers);
        s.put("shareTime", System.currentTimeMillis() / 1000);
        JSONObject d = FunSDK.device(devId);
        s.put("type", d == null ? "0" : String.valueOf(d.getIntValue("type")));
        shares().put(s.getString("id"), s);
        SDKStore.save(SHARES);
        return s;
    }

    /** A share as its owner sees it (account = who it went to) or as the acceptor sees it (account = who sent it). */
    static JSONObject view(JSONObject s, boolean mine) {
        JSONObject v = new JSONObject(true);
        for (String key : new String[]{"id", "uuid", "type", "ret", "powers", "shareTime", "acceptTime"}) {
            v.put(key, s.get(key));
        }
        v.put("account", s.getString(mine ? "acceptor" : "owner"));
        return v;
    }

    static JSONObject answer(String op, String name, Map<String, String> q) {
        JSONObject reply = new JSONObject();
        reply.put("code", OK);
        JSONArray list = new JSONArray();
        switch (op) {
            case "usersearch":
                String key = q.get("search");
                for (String other : FunSDK.users().keySet()) {
                    if (!other.equals(name) && key != null && other.contains(key)) {
                        JSONObject u = new JSONObject(true);
                        u.put("id", FunSDK.users().getJSONObject(other).getString("id"));
                        u.put("account", other);
                        list.add(u);
                    }
                }
                reply.put("data", list);
                return reply;
            case "mdshareadd":
            case "mdshareadd2": {
                boolean fromQr = op.equals("mdshareadd2");
                String other = nameOfId(q.get("acceptId"));
                String devId = q.get("shareUuid");
                String owner = fromQr ? other : name;
                if (other == null) {
                    reply.put("code", NOT_FOUND);
                } else if (other.equals(name)) {
                    reply.put("code", FOR_YOURSELF);
                } else if (!owns(owner, devId)) {
                    reply.put("code", fromQr ? DELETED : NOT_FOUND);
                } else {
                    reply.put("data", share(owner, fromQr ? name : other, devId, q.get("powers"), fromQr ? 1 : 0).getString("id"));
                }
                return reply;
            }
            case "mdsharemylist":
            case "mdsharelist": {
                boolean mine = op.equals("mdsharemylist");
                String devId = q.get("shareUuid");
                for (String id : shares().keySet()) {
                    JSONObject s = shares().getJSONObject(id);
                    if (name.equals(s.getString(mine ? "owner" : "acceptor")) && (devId == null || devId.equals(s.getString("uuid")))) {
                        list.add(view(s, mine));
                    }
                }
                reply.put("data", list);
                return reply;
            }
            default:
                // accept, refuse and delete name the share by its id in the devId parameter
                JSONObject s = shares().getJSONObject(q.get("devId"));
                boolean byOwner = op.equals("mdsharedel");
                if (s == null || !name.equals(s.getString(byOwner ? "owner" : "acceptor"))) {
                    reply.put("code", NOT_FOUND);
                    return reply;
                }
                if (byOwner) {
                    shares().remove(s.getString("id"));
                } else if (op.equals("mdshareaccept")) {
                    s.put("ret", 1);
                    s.put("acceptTime", System.currentTimeMillis() / 1000);
                } else if (op.equals("mdsharerefuse")) {
                    s.put("ret", 2);
                } else {
                    reply.put("code", NOT_FOUND);
                    return reply;
                }
                SDKStore.save(SHARES);
                reply.put("data", s.getString("id"));
                return reply;
        }
    }
}
