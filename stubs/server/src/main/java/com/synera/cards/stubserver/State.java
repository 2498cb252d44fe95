package com.synera.cards.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A stand-in for the card server, for local runs and tests: its in-memory data. Each table of
 * data.json is a list of JSON objects that the API reads and changes; a few maps hold what only
 * exists at run time (tokens, uploaded images). Callers lock on the State.
 */
final class State {

    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final JsonObject settings;
    /** token -> user name */
    final Map<String, String> tokens = new HashMap<>();
    /** image key (see imageKey) -> bytes uploaded for it */
    final Map<String, byte[]> uploads = new HashMap<>();
    private long lastTick;
    private long lastId = 20000;

    private State(JsonObject data) {
        settings = data.has("settings") ? data.getAsJsonObject("settings") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject().deepCopy());
                }
                tables.put(e.getKey(), rows);
            }
        }
    }

    static State load() {
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("/data.json"), StandardCharsets.UTF_8)) {
            return new State(JsonParser.parseReader(in).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("data.json could not be read", e);
        }
    }

    // ---- tables ----

    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<JsonObject> rows(String table, Predicate<JsonObject> test) {
        return table(table).stream().filter(test).collect(Collectors.toList());
    }

    /** The first row whose fields equal the given name/value pairs, or null. */
    JsonObject find(String table, String... kv) {
        for (JsonObject row : table(table)) {
            if (matches(row, kv)) {
                return row;
            }
        }
        return null;
    }

    List<JsonObject> all(String table, String... kv) {
        return rows(table, row -> matches(row, kv));
    }

    private static boolean matches(JsonObject row, String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            if (!s(row, kv[i]).equals(kv[i + 1] == null ? "" : kv[i + 1])) {
                return false;
            }
        }
        return true;
    }

    JsonObject user(String name) {
        return find("users", "user", name);
    }

    JsonObject card(String cardId) {
        return find("cards", "card_id", cardId(cardId));
    }

    /** Seconds now, strictly increasing from call to call so each change has its own stamp. */
    long tick() {
        long now = System.currentTimeMillis() / 1000;
        lastTick = Math.max(now, lastTick + 1);
        return lastTick;
    }

    /** Seconds now without claiming a stamp. */
    long now() {
        return Math.max(System.currentTimeMillis() / 1000, lastTick);
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    // ---- helpers ----

    /** Online card ids are "OL" + number; some screens send the number alone. */
    static String cardId(String id) {
        if (id == null) {
            return "";
        }
        return id.matches("\\d+") ? "OL" + id : id;
    }

    /** Images are keyed by their first three path segments: "client/getphotocardimg/9001". */
    static String imageKey(String path) {
        String[] parts = path.split("/");
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < Math.min(3, parts.length); i++) {
            key.append(i > 0 ? "/" : "").append(parts[i]);
        }
        return key.toString();
    }

    static String s(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String key) {
        String v = s(o, key);
        try {
            return v.isEmpty() ? 0 : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long longOf(String v) {
        return l(obj("v", v), "v");
    }

    static double doubleOf(String v) {
        return d(obj("v", v), "v");
    }

    static double d(JsonObject o, String key) {
        String v = s(o, key);
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean yes(JsonObject o, String key) {
        String v = s(o, key);
        return v.equalsIgnoreCase("Y") || v.equals("true") || v.equals("1");
    }

    /** A JSON object from name/value pairs: strings, numbers, booleans, JSON elements or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object item : (List<?>) v) {
                a.add(json(item));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
