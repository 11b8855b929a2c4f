/*
 * Stand-in for the SDK's sign-in and billing backend, which is not part of this code: a JDK HTTP
 * server on a free loopback port with in-memory state (users by device id, issued tokens, orders,
 * confirmations). Every call is a JSON POST to baseUrl + path answering {"code","msg","data"};
 * GET page/<name> answers a plain HTML page.
 */
package backendstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();
    private final Map<String, String> deviceUsers = new HashMap<>();   // deviceId -> userId
    private final Map<String, String> tokens = new HashMap<>();        // accessToken -> userId
    private final Map<String, JsonObject> orders = new HashMap<>();    // jhOrderId -> PayEntity
    private final Map<String, JsonObject> confirmed = new HashMap<>(); // jhOrderId -> purchase
    private final Set<String> rewarded = new HashSet<>();

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<JsonObject> received(String path) {
        return received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if (path.startsWith("page/")) {
            String query = ex.getRequestURI().getQuery();
            String name = path.substring(5) + (query == null ? "" : "?" + query);
            reply(ex, "text/html", "<html><head><title>" + name + "</title></head><body>" + name + "</body></html>");
            return;
        }
        JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        received(path).add(body);
        JsonObject answer;
        try {
            answer = answer(path, body);
        } catch (RuntimeException e) {
            answer = fail(400, "bad request: " + e);
        }
        reply(ex, "application/json", answer.toString());
    }

    private JsonObject answer(String path, JsonObject b) {
        String uid = str(b, "userId");
        switch (path) {
            case "init":
                JsonObject init = new JsonObject();
                JsonObject terms = new JsonObject();
                List<Object> policies = new ArrayList<>();
                policies.add(Map.of("name", "用户协议", "displayName", "User Agreement", "url", baseUrl() + "page/terms"));
                policies.add(Map.of("name", "隐私政策", "displayName", "Privacy Policy", "url", baseUrl() + "page/privacy"));
                terms.add("policyEntityList", GSON.toJsonTree(policies));
                init.add("termAgreementConfig", terms);
                init.add("loginConfig", new JsonObject());
                init.addProperty("customerUrl", baseUrl() + "page/customer");
                init.addProperty("iconSourceAppKey", "stub-ad-key");
                return ok(init);
            case "guestLogin":
                String deviceId = str(b, "deviceId");
                if (deviceId.isEmpty()) return fail(1, "device id missing");
                return ok(login(deviceUsers.computeIfAbsent(deviceId, k -> String.valueOf(10001 + deviceUsers.size()))));
            case "tokenLogin":
                return uid.equals(tokens.get(str(b, "accessToken"))) ? ok(login(uid)) : fail(3, "token invalid");
            case "vipInfo":
                if (!uid.equals(tokens.get(str(b, "accessToken")))) return fail(3, "token invalid");
                long paid = confirmed.values().stream().filter(p -> uid.equals(str(p, "obfuscatedAccountId"))).count();
                return ok(GSON.toJsonTree(Map.of("vipLevel", paid)));
            case "refundCheck":
                return ok(GSON.toJsonTree(Map.of("refund", false, "text", "")));
            case "user":
            case "role":
                return ok(new JsonObject());
            case "preRegister":
                if (!tokens.containsValue(uid) || !rewarded.add(uid)) return fail(1, "no pre-registration reward");
                return ok(GSON.toJsonTree(Map.of("productId", "pre_register_reward", "rewardName", "Pre-registration reward")));
            case "productId":
            case "order":
                String productId = str(b, "productId");
                if (productId.isEmpty()) return fail(1, "unknown product");
                if (path.equals("productId")) return ok(GSON.toJsonTree(productId));
                String orderId = "JH" + (100001 + orders.size());
                b.addProperty("jhOrderId", orderId);
                orders.put(orderId, b);
                return ok(GSON.toJsonTree(orderId));
            case "orderInfo":
                JsonObject order = orders.get(str(b, "orderId"));
                return order == null ? fail(1, "order not found") : ok(order);
            case "confirm":
                return confirm(b);
            default:
                return fail(404, "unknown path " + path);
        }
    }

    private JsonObject confirm(JsonObject b) {
        JsonObject pay = b.has("payEntity") && b.get("payEntity").isJsonObject() ? b.getAsJsonObject("payEntity") : new JsonObject();
        String orderId = str(pay, "jhOrderId");
        JsonObject order = orders.get(orderId);
        // The purchase comes as its store JSON in URL-safe Base64; it matches the order by product,
        // and by order id where it carries one.
        JsonObject p = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(str(b, "purchase")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String profileId = str(p, "obfuscatedProfileId");
        JsonObject before = confirmed.get(orderId);
        if (order == null || !profileId.isEmpty() && !orderId.equals(profileId)
                || !str(order, "productId").equals(str(p, "productId")) || !"0".equals(str(p, "purchaseState"))
                || before != null && !str(before, "purchaseToken").equals(str(p, "purchaseToken"))) {
            return fail(206, "purchase does not match order " + orderId);
        }
        confirmed.put(orderId, p);
        Map<String, String> data = Map.of("purchaseToken", str(p, "purchaseToken"),
                "obfuscatedProfileId", orderId, "obfuscatedAccountId", str(p, "obfuscatedAccountId"));
        String channelData = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
        JsonObject request = new JsonObject();
        request.add("channelProduct", GSON.toJsonTree(Map.of("channelData", channelData)));
        request.add("payEntity", order);
        return json(205, "confirmed", request);
    }

    private JsonObject login(String uid) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        return GSON.toJsonTree(Map.of("userId", uid, "userName", "guest" + uid, "accessToken", token)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        return json(0, "success", data);
    }

    private static JsonObject fail(int code, String msg) {
        return json(code, msg, null);
    }

    private static JsonObject json(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static void reply(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
