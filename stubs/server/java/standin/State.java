package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's data, in memory: the seed file (stubs/server/data.json) as read at start, changed by
 * the routes. Lists are JSON arrays of objects under the names the seed file uses ("users", "matches",
 * ...). Every "<name>_in_hours" number in the seed (hours from the start of the server, negative for the
 * past) also gets "<name>_at", the epoch milliseconds it stands for, so dates and countdowns stay current.
 * The Router calls the routes one at a time (it holds this class's lock), so routes need no locking.
 */
public class State {

    public static JSONObject db;
    /** Uploaded files by path ("/uploads/3.jpg"), served back by the Router. */
    public static final Map<String, Req.Upload> uploads = new ConcurrentHashMap<>();
    /** The address images and uploads are served at. */
    public static final String BASE = "https://api.example";

    static void load(Path file) throws Exception {
        db = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        addTimes(db, System.currentTimeMillis());
    }

    private static void addTimes(Object node, long now) {
        if (node instanceof JSONArray) {
            for (Object o : (JSONArray) node) addTimes(o, now);
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (String k : new ArrayList<>(o.keySet())) {
                if (k.endsWith("_in_hours")) {
                    o.put(k.substring(0, k.length() - 9) + "_at", now + (long) (o.getDouble(k) * 3600000L));
                } else {
                    addTimes(o.get(k), now);
                }
            }
        }
    }

    /* ---------- lists ---------- */

    public static JSONArray list(String name) {
        if (!db.has(name)) db.put(name, new JSONArray());
        return db.getJSONArray(name);
    }

    /** The objects of a list whose key has the value (compared as text). */
    public static List<JSONObject> where(String list, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list(list)) {
            JSONObject j = (JSONObject) o;
            if (String.valueOf(j.opt(key)).equals(String.valueOf(value))) out.add(j);
        }
        return out;
    }

    /** The first object of a list whose key has the value, or null. */
    public static JSONObject find(String list, String key, Object value) {
        List<JSONObject> l = where(list, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public static boolean remove(String list, JSONObject item) {
        JSONArray a = list(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.get(i) == item) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Adds the item with a new "id" (one more than the largest numeric id of the list) and returns it. */
    public static JSONObject add(String list, JSONObject item) {
        return add(list, "id", item);
    }

    public static JSONObject add(String list, String idKey, JSONObject item) {
        long max = 0;
        for (Object o : list(list)) max = Math.max(max, num(String.valueOf(((JSONObject) o).opt(idKey))));
        item.put(idKey, String.valueOf(max + 1));
        list(list).put(item);
        return item;
    }

    /* ---------- users ---------- */

    public static JSONObject user(String username) {
        return find("users", "username", username);
    }

    /** The user named by the request's username, if its token is the md5 of the user's password; else null. */
    public static JSONObject auth(Req r) {
        JSONObject u = user(r.p("username"));
        return u != null && u.getString("password_md5").equalsIgnoreCase(r.p("token")) ? u : null;
    }

    /** A setting for this user: the user's own "settings" entry if it has one, else the global one. */
    public static String setting(JSONObject user, String key) {
        if (user != null && user.has("settings") && user.getJSONObject("settings").has(key)) {
            return s(user.getJSONObject("settings").get(key));
        }
        return s(db.getJSONObject("settings").opt(key));
    }

    public static long balance(JSONObject user) {
        return user.getLong("balance");
    }

    /** Adds amount (negative to take) to the user's balance and records the transaction. Returns the new balance. */
    public static long credit(JSONObject user, long amount, String remark) {
        user.put("balance", balance(user) + amount);
        JSONObject t = new JSONObject().put("username", user.getString("username")).put("amount", Math.abs(amount))
                .put("remark", remark).put("txn_type", amount < 0 ? "debit" : "credit")
                .put("at_at", System.currentTimeMillis());
        add("transactions", t);
        return balance(user);
    }

    /** The user's notifications, newest first. */
    public static List<JSONObject> notifications(String username) {
        List<JSONObject> l = where("notifications", "username", username);
        l.sort((a, b) -> Long.compare(b.getLong("sent_at"), a.getLong("sent_at")));
        return l;
    }

    public static JSONObject game(String name) {
        return find("games", "name", name);
    }

    /* ---------- values ---------- */

    public static String s(Object o) {
        return o == null || o == JSONObject.NULL ? "" : String.valueOf(o);
    }

    /** The last run of digits of the text as a number (how the app reads money), 0 when there is none. */
    public static long num(String text) {
        Matcher m = Pattern.compile("\\d+").matcher(text == null ? "" : text);
        String last = null;
        while (m.find()) last = m.group();
        return last == null ? 0 : Long.parseLong(last);
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /** "dd/MM/yyyy", the date form the match lists show. */
    public static String date(long millis) {
        return format(millis, "dd/MM/yyyy");
    }

    /** "hh:mm a", the time form the match lists show. */
    public static String time(long millis) {
        return format(millis, "hh:mm a");
    }

    public static String dateTime(long millis) {
        return format(millis, "dd/MM/yyyy hh:mm a");
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    public static String keep(Req.Upload upload) {
        String name = upload.filename == null ? "" : upload.filename;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String path = "/uploads/" + (uploads.size() + 1) + ext;
        uploads.put(path, upload);
        return BASE + path;
    }

    /** Copies the listed keys of an object as text ("" for a missing key). */
    public static JSONObject pick(JSONObject from, String... keys) {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, s(from.opt(k)));
        return out;
    }
}
