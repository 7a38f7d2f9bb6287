// Stand-in for the couple API server, which can't be reached from here: a small working server on
// 127.0.0.1 that keeps users, pending requests and couples in memory and answers every call of the
// app's ApiService from that state. Whoever starts it adds the users; it has no sign-up.
package coupleapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CoupleApiServer {

    private static final String NO_REQUEST = "Can't find request.";

    private final HttpServer server;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /** Pending requests, each {sender MateId, receiver MateId}. */
    private final List<String[]> requests = new ArrayList<>();
    /** Both directions of each couple: MateId to partner's MateId. */
    private final Map<String, String> couples = new HashMap<>();

    public CoupleApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for the app's API setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(String mateId, String sessionId, String name, String gender, String photo,
                                     String birthday) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("mateId", mateId);
        user.put("sessionId", sessionId);
        user.put("name", name);
        user.put("gender", gender);
        user.put("photo", photo);
        user.put("birthday", birthday);
        users.put(mateId, user);
    }

    public synchronized void setLocation(String mateId, String date, double latitude, double longitude,
                                         double accuracy) {
        Map<String, Object> user = users.get(mateId);
        user.put("updatedAt", date);
        user.put("latitude", latitude);
        user.put("longitude", longitude);
        user.put("accuracy", accuracy);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream body = exchange.getRequestBody()) {
            parse(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), params);
        }
        byte[] out = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static void parse(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The answer to one call, or null for a path the API doesn't have. */
    private Map<String, Object> answer(String path, Map<String, String> params) {
        String sender = params.get("sender_id");
        String receiver = params.get("receiver_id");
        switch (path) {
            case "/status":
                return status(find(params.get("session_id")));
            case "/couple":
                return couple(find(params.get("id")));
            case "/request/send":
                return send(sender, receiver);
            case "/request/check":
                String[] request = pending(params.get("mate_id"));
                if (request == null) {
                    return error(NO_REQUEST);
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("senderId", request[0]);
                info.put("receiverId", request[1]);
                Map<String, Object> found = ok(null);
                found.put("request", info);
                return found;
            case "/request/accept":
                if (!drop(sender, receiver)) {
                    return error(NO_REQUEST);
                }
                couples.put(sender, receiver);
                couples.put(receiver, sender);
                return ok("You are now a couple.");
            case "/request/reject":
                return drop(sender, receiver) ? ok("The request is rejected.") : error(NO_REQUEST);
            case "/request/cancel":
                return drop(sender, receiver) ? ok("The request is cancelled.") : error(NO_REQUEST);
            case "/couple/break":
                String[] ids = String.valueOf(params.get("ids")).split(",");
                if (ids.length != 2 || !ids[1].equals(couples.get(ids[0]))) {
                    return error("You are not a couple.");
                }
                couples.remove(ids[0]);
                couples.remove(ids[1]);
                return ok("Your couple is broken.");
            default:
                return null;
        }
    }

    /** The user named by MateId or session id, or null. */
    private Map<String, Object> find(String id) {
        for (Map<String, Object> user : users.values()) {
            if (user.get("mateId").equals(id) || user.get("sessionId").equals(id)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> status(Map<String, Object> user) {
        if (user == null) {
            return error("Unknown session.");
        }
        String mateId = (String) user.get("mateId");
        String[] request = pending(mateId);
        String status;
        if (couples.containsKey(mateId)) {
            status = "In a couple with " + users.get(couples.get(mateId)).get("name");
        } else if (request != null && request[0].equals(mateId)) {
            status = "Waiting for " + request[1];
        } else if (request != null) {
            status = "Asked by " + request[0];
        } else {
            status = "Single";
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", status);
        Map<String, Object> answer = ok(null);
        answer.put("data", data);
        return answer;
    }

    private Map<String, Object> couple(Map<String, Object> user) {
        if (user == null) {
            return error("Unknown user.");
        }
        String partner = couples.get(user.get("mateId"));
        if (partner == null) {
            return error("You have no couple.");
        }
        Map<String, Object> answer = ok(null);
        answer.put("couple", users.get(partner));
        return answer;
    }

    private Map<String, Object> send(String sender, String receiver) {
        if (!users.containsKey(receiver)) {
            return error("No user has this MateId.");
        }
        if (receiver.equals(sender)) {
            return error("This is your own MateId.");
        }
        if (couples.containsKey(sender) || couples.containsKey(receiver)) {
            return error("This user already has a couple.");
        }
        requests.add(new String[]{sender, receiver});
        return ok("Your request is sent.");
    }

    /** The first pending request that involves the user, or null. */
    private String[] pending(String mateId) {
        for (String[] request : requests) {
            if (request[0].equals(mateId) || request[1].equals(mateId)) {
                return request;
            }
        }
        return null;
    }

    private boolean drop(String sender, String receiver) {
        return requests.removeIf(request -> request[0].equals(sender) && request[1].equals(receiver));
    }

    private static Map<String, Object> ok(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", false);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> answer = ok(message);
        answer.put("error", true);
        return answer;
    }
}
