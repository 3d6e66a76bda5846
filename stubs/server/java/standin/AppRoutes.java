package standin;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Files the settings name by URL: the latest version's APK (updateURL, UpdateApp's download) and the
 * home screen's Lottie overlay (animURL, HomeScreen). Each is registered under the file name of the
 * URL the global settings or a user's own settings give.
 */
public class AppRoutes {

    public static void register(Map<String, Handler> routes) {
        for (JSONObject settings : allSettings()) {
            routes.put(file(State.s(settings.opt("updateURL"))), AppRoutes::apk);
            routes.put(file(State.s(settings.opt("animURL"))), AppRoutes::animation);
        }
        routes.remove("");
    }

    /**
     * GET, no params. The APK of the latest version
     * the settings name (the highest version_code): a zip holding its manifest (package, versionCode,
     * versionName, as text), its what's-new text and a launcher icon. Sent with its Content-Length.
     */
    static Object apk(Req r) throws Exception {
        if (!"GET".equals(r.method)) return new MockResponse().setResponseCode(405);
        JSONObject latest = State.db.getJSONObject("settings");
        for (JSONObject settings : allSettings()) {
            if (State.num(State.s(settings.opt("version_code"))) > State.num(State.s(latest.opt("version_code")))) latest = settings;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, "AndroidManifest.xml", ("<manifest package=\"com.quaneno.app\" android:versionCode=\"" + State.s(latest.opt("version_code"))
                    + "\" android:versionName=\"" + State.s(latest.opt("latestVersionName")) + "\" />\n").getBytes(StandardCharsets.UTF_8));
            entry(zip, "assets/whats_new.txt", State.s(latest.opt("whatsNew")).getBytes(StandardCharsets.UTF_8));
            entry(zip, "res/mipmap/ic_launcher.png", Png.of("ic_launcher-" + State.s(latest.opt("version_code"))));
        }
        return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new Buffer().write(bytes.toByteArray()));
    }

    /**
     * GET, no params. A Lottie animation named after the file: one second (30 frames at 30 fps) of a
     * square in the name's colour turning once, on a 200 x 200 canvas. Written as text: Lottie reads a
     * shape's "ty" before its other keys, so the key order matters.
     */
    static Object animation(Req r) {
        String name = r.file.contains(".") ? r.file.substring(0, r.file.lastIndexOf('.')) : r.file;
        Color c = new Color(Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.75f));
        String colour = String.format(Locale.ROOT, "[%.3f,%.3f,%.3f,1]", c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0);
        String layer = "{\"ddd\":0,\"ind\":1,\"ty\":4,\"nm\":" + JSONObject.quote(name) + ",\"sr\":1,"
                + "\"ks\":{\"o\":{\"a\":0,\"k\":100},\"r\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0]},{\"t\":30,\"s\":[360]}]},"
                + "\"p\":{\"a\":0,\"k\":[100,100,0]},\"a\":{\"a\":0,\"k\":[0,0,0]},\"s\":{\"a\":0,\"k\":[100,100,100]}},\"ao\":0,"
                + "\"shapes\":[{\"ty\":\"rc\",\"nm\":\"square\",\"d\":1,\"s\":{\"a\":0,\"k\":[100,100]},\"p\":{\"a\":0,\"k\":[0,0]},\"r\":{\"a\":0,\"k\":0}},"
                + "{\"ty\":\"fl\",\"nm\":\"colour\",\"c\":{\"a\":0,\"k\":" + colour + "},\"o\":{\"a\":0,\"k\":100},\"r\":1}],"
                + "\"ip\":0,\"op\":30,\"st\":0,\"bm\":0}";
        return Router.json("{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":200,\"h\":200,\"nm\":" + JSONObject.quote(name)
                + ",\"ddd\":0,\"assets\":[],\"layers\":[" + layer + "]}");
    }

    /** The global settings and every user's own settings entry. */
    private static List<JSONObject> allSettings() {
        List<JSONObject> all = new ArrayList<>();
        all.add(State.db.getJSONObject("settings"));
        for (Object u : State.list("users")) {
            if (((JSONObject) u).has("settings")) all.add(((JSONObject) u).getJSONObject("settings"));
        }
        return all;
    }

    private static String file(String url) {
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
