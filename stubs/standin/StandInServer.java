// Stand-in for the app's server (the real one can't be reached): answers the app's /Api/... calls on
// 127.0.0.1 from the users and records of a JSON data file, kept in memory while it runs.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Wire format: the request's JSON comes in the form field (or query parameter) PostData, encoded
 * like AppUtils.base64UrlEncode (Base64 with '/'→'_', '+'→'-', '='→'!', line breaks kept). Calls
 * without PostData (the GETs) are read from their plain parameters. The reply is
 * {"Code":…,"ErrorText":…,"Obj":{…}}; Code 600 means the session is unknown or ended.
 *
 * Data: stubs/standin/data.json (or the path in the system property standin.data), read once at
 * start. "users" holds each user's UserName, Password, TOTP (the fixed one-time code of the
 * stand-in), Pins (PinID → PIN) and Login (the fields a login reply carries besides the token).
 * "update" holds MinBuild and the "vc" block that a login reply carries for a request's BuildNr
 * below MinBuild (the app's prompt to update).
 */
public class StandInServer {

    /** One endpoint: the decoded request and the session's user (null on session-free paths). */
    public interface Handler {
        JsonObject handle(JsonObject request, JsonObject user) throws Exception;
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> sessionFree = new HashSet<>();
    /** Session token → user record. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /**
     * Every token a login gave → user record: the app keeps one for its biometric login (tp 2),
     * which stays valid after the session is unregistered.
     */
    private final Map<String, JsonObject> tokens = new HashMap<>();

    private StandInServer(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        registerSession();
        AccountEndpoints.register(this);
        HomeEndpoints.register(this);
        ShiftEndpoints.register(this);
        OtherEndpoints.register(this);
    }

    public static StandInServer start(int port) throws IOException {
        String file = System.getProperty("standin.data", "stubs/standin/data.json");
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        StandInServer s = new StandInServer(port, data);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
        System.out.println("Stand-in server on http://127.0.0.1:" + s.getPort());
    }

    // ---- routing ----

    /** Adds an endpoint that needs a valid SessionID. */
    void on(String path, Handler handler) {
        handlers.put(path.toLowerCase(), handler);
    }

    /** Adds an endpoint that works without a session. */
    void onOpen(String path, Handler handler) {
        on(path, handler);
        sessionFree.add(path.toLowerCase());
    }

    JsonObject data() {
        return data;
    }

    private void serve(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            // From the raw target: a base URL ending in "/" gives "//Api/...", which URI reads as a host.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8)
                    .replaceAll("/+", "/");
            String key = path.toLowerCase();
            Map<String, String> params = parseForm(q < 0 ? null : target.substring(q + 1));
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                params.putAll(type != null && type.startsWith("multipart/form-data")
                        ? OtherEndpoints.multipart(type, body) : parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            JsonObject request = decodeRequest(params);
            Handler handler = handlers.get(key);
            if (handler == null) {
                reply = reply(-2, "Unbekannter Pfad: " + path, null);
            } else if (sessionFree.contains(key)) {
                reply = handler.handle(request, null);
            } else {
                JsonObject user = sessions.get(str(request, "SessionID"));
                reply = user == null
                        ? reply(600, "Ihre Sitzung ist abgelaufen. Bitte melden Sie sich erneut an.", null)
                        : handler.handle(request, user);
            }
        } catch (Exception e) {
            reply = reply(-2, "Fehlerhafte Anfrage: " + e, null);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** PostData decoded as the app encodes it; otherwise the plain parameters as strings. */
    private static JsonObject decodeRequest(Map<String, String> params) {
        String post = params.get("PostData");
        if (post != null) {
            String b64 = post.replace("_", "/").replace("-", "+").replace("!", "=").replaceAll("\\s", "");
            String json = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        }
        JsonObject request = new JsonObject();
        params.forEach(request::addProperty);
        return request;
    }

    // ---- helpers for handlers ----

    static JsonObject reply(int code, String text, JsonObject obj) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", code);
        r.addProperty("ErrorText", text);
        r.add("Obj", obj == null ? new JsonObject() : obj);
        return r;
    }

    static JsonObject ok(JsonObject obj) {
        return reply(0, "", obj);
    }

    /** A string field of a request or record; "" when missing or null. */
    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    JsonObject findUser(String userName) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "UserName").equalsIgnoreCase(userName)) {
                return user;
            }
        }
        return null;
    }

    // ---- session ----

    private void registerSession() {
        onOpen("/Api/WebClient/RegisterWebclientUserV6", this::login);
        onOpen("/Api/WebClient/LoginWebClientUserV6", this::login);
        on("/Api/WebClient/RegisterWebClientPin", this::registerPin);
        on("/Api/WebClient/UnregisterWebclientSessionV2", (request, user) -> {
            sessions.remove(str(request, "SessionID"));
            return ok(null);
        });
    }

    /** A login's reply, with the update prompt ("vc") for a build below the data's MinBuild. */
    private JsonObject login(JsonObject request, JsonObject none) throws Exception {
        JsonObject reply = checkLogin(request);
        JsonObject update = data.getAsJsonObject("update");
        if (update != null && request.has("BuildNr") && request.get("BuildNr").getAsInt() < update.get("MinBuild").getAsInt()) {
            reply.getAsJsonObject("Obj").add("vc", update.get("vc").deepCopy());
        }
        return reply;
    }

    /** tp 1: user name, password and one-time code; tp 2: an earlier token; tp 3: PinID + PIN hash. */
    private JsonObject checkLogin(JsonObject request) throws Exception {
        int tp = request.has("tp") ? request.get("tp").getAsInt() : 1;
        if (tp == 2) {
            String token = str(request, "SessionID");
            JsonObject user = tokens.get(token);
            if (user == null) {
                return reply(600, "Ihre Sitzung ist abgelaufen. Bitte melden Sie sich erneut an.", null);
            }
            // The token stays the same: the app keeps it for the next biometric login.
            return loginReply(user, token);
        }
        if (tp == 3) {
            String pinId = str(request, "PinID");
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                JsonObject pins = user.getAsJsonObject("Pins");
                if (pins != null && pins.has(pinId)) {
                    String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                            .digest((pinId + str(pins, pinId)).getBytes(StandardCharsets.UTF_8)));
                    if (!expected.equals(str(request, "Pin").trim())) {
                        return reply(-2, "Die PIN ist falsch.", null);
                    }
                    return loginReply(user, UUID.randomUUID().toString());
                }
            }
            return reply(-2, "Diese PIN ist nicht registriert. Bitte melden Sie sich mit Benutzername und Passwort an.", null);
        }
        JsonObject user = findUser(str(request, "UserName"));
        if (user == null || !str(user, "Password").equals(str(request, "Password"))) {
            return reply(-2, "Benutzername oder Passwort ist falsch.", null);
        }
        String totp = str(request, "TOTP");
        if (totp.isEmpty()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("TOTP", true);
            return reply(1, "Bitte geben Sie den sechsstelligen Code ein, den wir Ihnen gesendet haben.", obj);
        }
        if (!totp.equals(str(user, "TOTP"))) {
            return reply(-2, "Der Code ist falsch.", null);
        }
        return loginReply(user, UUID.randomUUID().toString());
    }

    private JsonObject loginReply(JsonObject user, String token) {
        sessions.put(token, user);
        tokens.put(token, user);
        JsonObject obj = user.has("Login") ? user.getAsJsonObject("Login").deepCopy() : new JsonObject();
        obj.addProperty("SessionID", token);
        return ok(obj);
    }

    private JsonObject registerPin(JsonObject request, JsonObject user) {
        if (!str(user, "Password").equals(str(request, "Password"))) {
            return reply(-2, "Das Passwort ist falsch.", null);
        }
        String pin = str(request, "Pin");
        if (pin.isEmpty()) {
            return reply(-2, "Bitte geben Sie eine PIN ein.", null);
        }
        if (!user.has("Pins")) {
            user.add("Pins", new JsonObject());
        }
        String pinId = UUID.randomUUID().toString();
        user.getAsJsonObject("Pins").addProperty(pinId, pin);
        JsonObject obj = new JsonObject();
        obj.addProperty("PinID", pinId);
        return ok(obj);
    }
}
