package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Data of the stand-in backend (part of the stand-in server, not of the app): kept in memory, one instance per
 * server. Rows are JSON objects in the shape the app parses, so a reply is the stored row (or a view of it).
 * Seed data (class templates, the older API's dictionary) comes from seed.json next to this file.
 */
class Store {

    /** One table: rows by id, ids given in order from 1. */
    static class Table {
        final Map<Integer, JsonObject> rows = new LinkedHashMap<>();
        private int next = 1;

        JsonObject add(JsonObject o) {
            o.addProperty("id", next);
            rows.put(next++, o);
            return o;
        }

        JsonObject get(int id) {
            JsonObject o = rows.get(id);
            if (o == null) throw new StubServer.Fail(404, "no row " + id);
            return o;
        }

        List<JsonObject> where(Predicate<JsonObject> p) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : rows.values()) if (p.test(o)) l.add(o);
            return l;
        }

        JsonObject first(Predicate<JsonObject> p) {
            List<JsonObject> l = where(p);
            return l.isEmpty() ? null : l.get(0);
        }
    }

    final Table users = new Table(), departments = new Table(), employes = new Table(), groups = new Table(),
            members = new Table(), classes = new Table(), templates = new Table(), details = new Table(),
            rests = new Table(), contents = new Table(), receipts = new Table(), dictionary = new Table(),
            changes = new Table();
    /** access token to user id; every token given stays valid */
    final Map<String, Integer> tokens = new HashMap<>();
    /** telephoneToken to {telephone, code} of an SMS code not used yet */
    final Map<String, String[]> sms = new HashMap<>();

    Store() {
        JsonObject seed = JsonParser.parseString(resource("seed.json")).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("classTemplates")) templates.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("dictionary")) dictionary.add(e.getAsJsonObject());
    }

    static String resource(String name) {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    static byte[] bytes(String name) {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("server/" + name + " is not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users and tokens

    String login(int userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, userId);
        return t;
    }

    JsonObject userByName(String name) {
        return users.first(u -> name.equals(str(u, "name")));
    }

    /** a new user; staff added by telephone before they had an account become this user's rows */
    JsonObject addUser(JsonObject u) {
        users.add(u);
        for (JsonObject e : employes.where(e -> isNull(e, "userId") && str(u, "telephone").equals(str(e, "telephone"))))
            e.add("userId", u.get("id"));
        return u;
    }

    /** a new department waiting for review, with its leader as its head (level 1) */
    JsonObject addDepartment(JsonObject p, int leaderId) {
        departments.add(copy(obj("status", 0, "leaderId", leaderId, "createTime", System.currentTimeMillis(),
                "isShowManHour", 0), p, "status", "leaderId", "createTime", "isShowManHour"));
        addEmploye(obj("departmentId", p.get("id"), "userId", leaderId, "realName", str(p, "leaderName"),
                "telephone", str(users.get(leaderId), "telephone"), "level", 1, "jobLevel", 100, "status", 1));
        return p;
    }

    /** UserBean of the current API: the user without the password */
    /** the user's employee row in an active department, or null */
    JsonObject activeEmploye(int userId) {
        return employes.first(e -> eq(e, "userId", userId) && eq(e, "status", 1)
                && eq(departments.get(i(e, "departmentId")), "status", 1));
    }

    JsonObject addEmploye(JsonObject e) {
        employes.add(e).addProperty("orderId", i(e, "id"));
        return e;
    }

    // ---- classes and schedule entries

    /** a schedule entry as the app reads it: with its class's name */
    JsonObject detailView(JsonObject d) {
        JsonObject v = d.deepCopy();
        JsonObject c = classes.rows.get(i(d, "classId"));
        if (c != null) v.add("name", c.get("name"));
        return v;
    }

    /** entries of a department dated from..to (yyyyMMdd, inclusive); real ones only if real */
    List<JsonObject> details(int dep, int from, int to, boolean real) {
        return details.where(d -> eq(d, "departmentId", dep) && i(d, "classDate") >= from && i(d, "classDate") <= to
                && (!real || isNull(d, "reason")));
    }

    float manHour(JsonObject d) {
        if (!isNull(d, "manHour")) return d.get("manHour").getAsFloat();
        JsonObject c = classes.rows.get(i(d, "classId"));
        return c == null || isNull(c, "manHour") ? 0 : c.get("manHour").getAsFloat();
    }

    /** PersonalTotalBean list: per class, the employee's real entries from..to and their hours */
    JsonArray totals(int employeId, int from, int to) {
        Map<Integer, JsonObject> byClass = new LinkedHashMap<>();
        for (JsonObject d : details.where(d -> eq(d, "employeId", employeId) && isNull(d, "reason")
                && i(d, "classDate") >= from && i(d, "classDate") <= to)) {
            JsonObject t = byClass.computeIfAbsent(i(d, "classId"),
                    k -> obj("name", detailView(d).get("name"), "count", 0, "sumManHour", 0f));
            t.addProperty("count", i(t, "count") + 1);
            t.addProperty("sumManHour", t.get("sumManHour").getAsFloat() + manHour(d));
        }
        return arr(byClass.values());
    }

    // ---- helpers on rows

    static boolean isNull(JsonObject o, String k) {
        return !o.has(k) || o.get(k).isJsonNull();
    }

    static Integer oi(JsonObject o, String k) {
        return isNull(o, k) ? null : o.get(k).getAsInt();
    }

    static int i(JsonObject o, String k) {
        Integer v = oi(o, k);
        if (v == null) throw new StubServer.Fail(400, "missing " + k);
        return v;
    }

    static String str(JsonObject o, String k) {
        return isNull(o, k) ? null : o.get(k).getAsString();
    }

    static boolean eq(JsonObject o, String k, Integer v) {
        return v != null && v.equals(oi(o, k));
    }

    /** copies the keys present and not null in from onto to */
    static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (!isNull(from, k)) to.add(k, from.get(k));
        return to;
    }

    /** an object of key, value pairs; null values are left out */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            if (v == null || v instanceof JsonNull) continue;
            o.add((String) kv[n], v instanceof JsonElement ? (JsonElement) v : v instanceof Number
                    ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray arr(Collection<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    static List<JsonObject> sorted(List<JsonObject> l, String k) {
        l.sort(Comparator.comparing((JsonObject o) -> oi(o, k), Comparator.nullsLast(Comparator.<Integer>naturalOrder())));
        return l;
    }

    static int ymd(LocalDate d) {
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    static LocalDate day(int ymd) {
        return LocalDate.of(ymd / 10000, ymd / 100 % 100, ymd % 100);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
