package standin.cloud;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the cloud service stand-in (see CloudGateway): what the service holds, in memory, and
 * how its API answers. It starts with the signed-up account only; every device, event, plan,
 * contract and binding comes from a client's request or a test's own call.
 */
final class CloudStore {
    /** Path (segments joined by "/", empty ones dropped) to the collection it serves. */
    private static final String[][] ROUTES = {
            {"accounts", "accounts"}, {"devices", "devices"}, {"device/types", "devicetypes"},
            {"event/types", "eventtypes"}, {"event/generals", "generals"}, {"event/archived/generals", "archives"},
            {"event/archives", "archives"}, {"event/archives/fulltimetags", "archives"},
            {"event/fulltimes", "fulltimes"}, {"event/fulltimetags", "fulltimetags"},
            {"product/types", "producttypes"}, {"products", "products"}, {"payment/types", "paymenttypes"},
            {"payments", "payments"}, {"contracts", "contracts"}, {"invoices", "invoices"},
            {"contract/bindings", "bindings"}};
    /** Collections where "?device=" names one item (its key) rather than filtering by device. */
    private static final Set<String> KEYED_QUERY = new HashSet<>(Arrays.asList("devices", "devicetypes", "eventtypes"));
    private static final Set<String> RECORDINGS = new HashSet<>(Arrays.asList("generals", "fulltimes", "fulltimetags", "archives"));
    private static final Set<String> NUMBERS = new HashSet<>(Arrays.asList("device_type", "start_time", "end_time",
            "product", "payment", "product_id", "product_type", "duration"));
    private static final String PLAYBACK = "https://playback.example:8080";
    private static final int PAGE_SIZE = 20;
    /** How long an event clip (an item without an end time) lasts. */
    private static final long CLIP_MS = 60000;

    private final Map<String, List<JSONObject>> items = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Set<String> signInCodes = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId;

    CloudStore() {
        reset();
    }

    synchronized void reset() {
        items.clear();
        tokens.clear();
        signInCodes.clear();
        nextId = 1;
        // Tokens carry no account here, so every valid token sees and changes every item of every
        // collection, this one account included.
        list("accounts").add(object("uid", 1, "nickname", "Owner", "vendor", 1, "email", "owner@mail.example"));
    }

    synchronized String newSignInCode() {
        String code = randomHex();
        signInCodes.add(code);
        return code;
    }

    /** POST /vsaas/token/ of the sign-in gateway: a one-time sign-in code for a token. */
    synchronized Reply exchange(Map<String, String> form) {
        // Only the code field is checked, and client id, secret, grant type and redirect URI are
        // ignored. A code works once, since remove both checks and spends it.
        if (!signInCodes.remove(form.getOrDefault("code", ""))) {
            return Reply.json(400, object("code", 400, "message", "invalid_grant"));
        }
        String token = randomHex();
        tokens.add(token);
        // The token stays valid until logout or reset, whatever expires_in says. The refresh token
        // is never stored, so nothing here accepts it.
        return Reply.json(200, object("code", 1, "result", object("access_token", token, "token_type", "Bearer",
                "expires_in", 36000, "refresh_token", randomHex(), "scope", "read write")));
    }

    synchronized Reply logout(String token) {
        if (!tokens.remove(token)) {
            return Reply.unauthorized();
        }
        return Reply.json(200, object("code", 1, "tkn", token, "url", "https://" + CloudGateway.HOSTS[1] + "/oauth/logout/"));
    }

    /**
     * The gateway API. self is the request's URL without its query, rawQuery the query as sent
     * (both for page links).
     */
    synchronized Reply api(String method, String path, Map<String, String> query, Map<String, String> form,
                           String token, String self, String rawQuery) {
        if (!tokens.contains(token)) {
            return Reply.unauthorized();
        }
        String joined = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).collect(Collectors.joining("/"));
        // These two replies are fixed and are the same for every token.
        if (joined.equals("account/profile")) {
            return ok(new JSONArray().put(object("action", "change_password",
                    "url", "https://accounts.camera-vendor.example/accounts/change_password/")));
        }
        if (joined.equals("account/vendorservices")) {
            return ok(object("frontend_domain", "https://" + CloudGateway.HOSTS[1], "playback_domain", PLAYBACK));
        }
        String[] route = null;
        for (String[] r : ROUTES) {
            if ((joined.equals(r[0]) || joined.startsWith(r[0] + "/")) && (route == null || r[0].length() > route[0].length())) {
                route = r;
            }
        }
        if (route == null) {
            return Reply.notFound();
        }
        String coll = route[1];
        String key = joined.substring(route[0].length());
        if (!key.isEmpty()) {
            return key.indexOf('/', 1) < 0 ? item(method, coll, find(coll, key.substring(1)), form) : Reply.notFound();
        }
        String device = query.containsKey("device") ? query.get("device").replaceAll("/+$", "") : null;
        if (!method.equals("POST") && device != null && KEYED_QUERY.contains(coll)) {
            return item(method, coll, find(coll, device), form);
        }
        switch (method) {
            case "GET":
                return page(filter(coll, device, query), query, self, rawQuery);
            case "POST":
                return create(coll, form);
            case "PUT":
            case "DELETE":
                List<JSONObject> matched = device == null ? new ArrayList<>() : filter(coll, device, query);
                if (matched.isEmpty()) {
                    return missing();
                }
                if (method.equals("DELETE")) {
                    list(coll).removeAll(matched);
                    return Reply.empty();
                }
                matched.forEach(m -> merge(m, form));
                return ok(expand(coll, matched.get(0)));
            default:
                return Reply.notFound();
        }
    }

    /** index3.php of the playback hosts: links to a recorded clip (mode 0 HLS, 1 MP4) or to live. */
    synchronized Reply playback(Map<String, String> query, String token, String origin) {
        if (!tokens.contains(token)) {
            return Reply.unauthorized();
        }
        String uid = query.getOrDefault("uid", "");
        String time = query.getOrDefault("time", "");
        String media = origin + "/media/" + uid + "/";
        if (time.equals("now")) {
            return find("devices", uid) == null ? Reply.json(200, object("code", 404, "message", "unknown device"))
                    : Reply.json(200, object("code", 1, "m3u8_URL", encode(media + "live.m3u8")));
        }
        long at;
        try {
            at = Long.parseLong(time);
        } catch (NumberFormatException e) {
            return Reply.json(400, object("code", 400, "message", "bad time"));
        }
        if (recordingAt(uid, at) == null) {
            return Reply.json(200, object("code", 404, "message", "no recording at this time"));
        }
        // The clip's length is taken as sent (30 when absent) and not checked against the
        // recording found at that time.
        String clip = media + at + "-" + query.getOrDefault("length", "30");
        return query.getOrDefault("mode", "0").equals("1")
                ? Reply.json(200, object("code", 1, "mp4_URL", encode(clip + ".mp4")))
                : Reply.json(200, object("code", 1, "m3u8_URL", encode(clip + ".m3u8")));
    }

    /** The firmware server: the highest version among the firmwares of the model, or code 404. */
    synchronized Reply firmware(String model) {
        JSONObject newest = null;
        for (JSONObject f : list("firmwares")) {
            if (f.optString("model").equals(model) && (newest == null || version(f) > version(newest))) {
                newest = f;
            }
        }
        return newest == null ? Reply.json(200, object("code", 404, "message", "no firmware for " + model)) : ok(newest);
    }

    private static long version(JSONObject firmware) {
        String[] parts = firmware.optString("version").split("\\.");
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // Four dot-separated parts are packed a byte each: "1.2.3" gives ((1*256+2)*256+3)*256
            // = 16909056. A part above 255 keeps only its low byte, so "1.256" counts as "1.0". A
            // non-numeric or missing part counts as 0, and a fifth part is ignored.
            value = value * 256 + (i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) & 0xFF : 0);
        }
        return value;
    }

    /** Test-only entry (CloudGateway.add): stores the item as given, with an id when it has no key. */
    synchronized JSONObject add(String coll, JSONObject item) {
        if (!item.has(keyOf(coll))) {
            put(item, "id", nextId++);
        }
        if (RECORDINGS.contains(coll)) {
            long start = item.optLong("start_time");
            if (item.optString("thumbnail").isEmpty()) {
                put(item, "thumbnail", PLAYBACK + "/media/" + item.optString("device") + "/" + start + ".jpg");
            }
            if (!item.has("event_type") && !coll.startsWith("fulltime")) {
                put(item, "event_type", 1);
            }
            if (coll.equals("fulltimetags") && !item.has("end_time")) {
                put(item, "end_time", start + (long) (item.optDouble("duration", 0) * 1000));
            }
        }
        list(coll).add(item);
        return item;
    }

    synchronized JSONObject addPlan(String deviceUid, String recordType) {
        JSONObject product = add("products", object("nickname", recordType + " plan", "product_type", 1,
                "info", object("record_type", new JSONArray().put(recordType), "keep_rec_days", 30)));
        JSONObject contract = add("contracts", object("product", product.optInt("id"), "payment", 0, "state", 1,
                "short_info", recordType, "info", object("description", product.optString("nickname"))));
        return add("bindings", binding(deviceUid, contract));
    }

    private JSONObject binding(String deviceUid, JSONObject contract) {
        JSONObject device = find("devices", deviceUid);
        JSONObject product = find("products", contract.optString("product"));
        long now = System.currentTimeMillis();
        return object("device", deviceUid, "contract", contract.optInt("id"), "product_id", contract.optInt("product"),
                "status", 1, "nickname", info(device).optString("nickname"),
                "start_time", now, "end_time", now + 30L * 24 * 3600 * 1000,
                "keep_rec_days", info(product).optInt("keep_rec_days"));
    }

    private Reply create(String coll, Map<String, String> form) {
        JSONObject sent = new JSONObject();
        form.forEach((k, v) -> put(sent, k, value(k, v)));
        JSONObject item = sent;
        if (coll.equals("devices")) {
            String uuid = item.optString("uuid");
            if (uuid.isEmpty()) {
                return Reply.json(400, object("code", 4002, "message", "invalid uid"));
            }
            if (find(coll, uuid) != null) {
                return Reply.json(400, object("code", 4001, "message", "uid already used"));
            }
        } else if (coll.equals("bindings")) {
            JSONObject contract = null;
            for (JSONObject c : list("contracts")) {
                if (c.optInt("product") == item.optInt("product_id") && c.optInt("state", -1) >= 0) {
                    contract = c;
                }
            }
            if (contract == null) {
                return Reply.json(400, object("code", 4003, "message", "no paid contract for this product"));
            }
            item = binding(item.optString("info"), contract);
        } else if (coll.equals("contracts")) {
            // A posted contract stays unpaid (state -1), and posting a payment does not change it.
            // Only a PUT of state or addPlan makes a contract bindable in create's bindings
            // branch.
            put(item, "state", -1);
        }
        return Reply.json(201, object("code", 1, "result", expand(coll, add(coll, item))));
    }

    private Reply item(String method, String coll, JSONObject item, Map<String, String> form) {
        if (item == null) {
            return missing();
        }
        switch (method) {
            case "GET":
                return ok(expand(coll, item));
            case "PUT":
                merge(item, form);
                return ok(expand(coll, item));
            case "DELETE":
                list(coll).remove(item);
                return Reply.empty();
            default:
                return Reply.notFound();
        }
    }

    /** A page of PAGE_SIZE items with links to its neighbours, or all of them with no_page. */
    private Reply page(List<JSONObject> found, Map<String, String> query, String self, String rawQuery) {
        JSONArray result = new JSONArray();
        Object next = JSONObject.NULL;
        Object previous = JSONObject.NULL;
        List<JSONObject> shown = found;
        if (!query.containsKey("no_page")) {
            int pages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page;
            try {
                page = Integer.parseInt(query.getOrDefault("page", "1"));
            } catch (NumberFormatException e) {
                page = 0;
            }
            if (page < 1 || page > pages) {
                return Reply.json(404, object("detail", "Invalid page."));
            }
            shown = found.subList((page - 1) * PAGE_SIZE, Math.min(found.size(), page * PAGE_SIZE));
            String base = self + "?" + Arrays.stream(rawQuery.split("&"))
                    .filter(p -> !p.isEmpty() && !p.startsWith("page=")).map(p -> p + "&").collect(Collectors.joining()) + "page=";
            next = page < pages ? base + (page + 1) : next;
            previous = page > 1 ? base + (page - 1) : previous;
        }
        shown.forEach(result::put);
        return Reply.json(200, object("code", 1, "count", found.size(), "next", next, "previous", previous, "result", result));
    }

    /** Items of the device (if given) that overlap start_time..end_time (if given). */
    private List<JSONObject> filter(String coll, String device, Map<String, String> query) {
        long from = Long.parseLong(query.getOrDefault("start_time", Long.toString(Long.MIN_VALUE)));
        long to = Long.parseLong(query.getOrDefault("end_time", Long.toString(Long.MAX_VALUE)));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : list(coll)) {
            long start = item.optLong("start_time");
            if ((device == null || device.equals(item.optString("device")))
                    && item.optLong("end_time", start) >= from && start <= to) {
                found.add(item);
            }
        }
        return found;
    }

    private JSONObject recordingAt(String uid, long at) {
        for (String coll : RECORDINGS) {
            for (JSONObject item : list(coll)) {
                long start = item.optLong("start_time");
                if (uid.equals(item.optString("device")) && start <= at && at <= item.optLong("end_time", start + CLIP_MS)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Form fields into the item; a JSON object sent for a field that holds one merges key by key. */
    private void merge(JSONObject item, Map<String, String> form) {
        form.forEach((k, v) -> {
            Object value = value(k, v);
            JSONObject held = item.optJSONObject(k);
            if (held != null && value instanceof JSONObject) {
                JSONObject sent = (JSONObject) value;
                for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    put(held, name, sent.opt(name));
                }
            } else {
                put(item, k, value);
            }
        });
    }

    /** A contract read alone shows its product whole: product_id and the product's info. */
    private JSONObject expand(String coll, JSONObject item) {
        if (!coll.equals("contracts")) {
            return item;
        }
        try {
            JSONObject shown = new JSONObject(item.toString());
            JSONObject product = find("products", item.optString("product"));
            shown.put("product", object("product_id", item.optInt("product"),
                    "info", info(product)));
            return shown;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject find(String coll, String key) {
        for (JSONObject item : list(coll)) {
            if (key.equals(item.optString(keyOf(coll)))) {
                return item;
            }
        }
        return null;
    }

    /** The item's info object; empty when there is no item or it holds none. */
    private static JSONObject info(JSONObject item) {
        JSONObject info = item == null ? null : item.optJSONObject("info");
        return info == null ? new JSONObject() : info;
    }

    private List<JSONObject> list(String coll) {
        return items.computeIfAbsent(coll, c -> new ArrayList<>());
    }

    private static String keyOf(String coll) {
        return coll.equals("accounts") ? "uid" : coll.equals("devices") ? "uuid" : "id";
    }

    /** A form value as the service keeps it: JSON objects and the numeric fields parsed. */
    private static Object value(String name, String text) {
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text);
            }
            if (NUMBERS.contains(name)) {
                return text.contains(".") ? (Object) Double.parseDouble(text) : (Object) Long.parseLong(text);
            }
        } catch (JSONException | NumberFormatException e) {
            // kept as text
        }
        return text;
    }

    private static Reply ok(Object result) {
        return Reply.json(200, object("code", 1, "result", result));
    }

    private static Reply missing() {
        return Reply.json(404, object("code", 404, "message", "Not found."));
    }

    private String randomHex() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String encode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject object(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** One HTTP reply: status, content type and body (empty for 204). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JSONObject body) {
            return new Reply(status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply empty() {
            return new Reply(204, "", new byte[0]);
        }

        /** Replies from the service's framework (no route, no token) carry "detail", not "code". */
        static Reply notFound() {
            return json(404, object("detail", "Not found."));
        }

        static Reply unauthorized() {
            return json(401, object("detail", "Invalid token."));
        }
    }
}
