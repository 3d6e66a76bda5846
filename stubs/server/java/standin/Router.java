package standin;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The stand-in's one Dispatcher, shared by both listeners (443 and 8443). It routes by the last
 * segment of the path ("crate.php"), whatever the host or folder, since the app names the same
 * backend under many hosts and under /8x-head-shot/, /8x-head-shot/loki/, /api/ and so on.
 * A WebSocket upgrade, on any path, joins the relay. Images (/img/..., /asset/..., or any unrouted
 * .png/.jpg/.webp path) are placeholder PNGs; /uploads/... are files the app uploaded.
 *
 * Routes live in feature classes, each with a static register(Map) that puts its handlers under
 * their file names; add a class's register call below.
 */
public class Router extends Dispatcher {

    private final Map<String, Handler> routes = new HashMap<>();
    private final Relay relay = new Relay();

    Router() {
        AuthRoutes.register(routes);
        HomeRoutes.register(routes);
        MatchRoutes.register(routes);
        TournamentRoutes.register(routes);
        LudoRoutes.register(routes);
        WalletRoutes.register(routes);
        ProfileRoutes.register(routes);
        BidRoutes.register(routes);
        AppRoutes.register(routes);
    }

    @Override
    public MockResponse dispatch(RecordedRequest recorded) {
        if ("websocket".equalsIgnoreCase(recorded.getHeader("Upgrade"))) {
            System.out.println("ws upgrade " + recorded.getHeader("Host") + recorded.getPath());
            return new MockResponse().withWebSocketUpgrade(relay);
        }
        Req r = new Req(recorded);
        MockResponse response;
        try {
            Handler handler = routes.get(r.file);
            if (handler != null) {
                Object out;
                synchronized (State.class) {
                    out = handler.handle(r);
                }
                response = respond(out);
            } else if (State.uploads.containsKey(r.path)) {
                Req.Upload u = State.uploads.get(r.path);
                response = new MockResponse().setHeader("Content-Type", u.contentType).setBody(new Buffer().write(u.bytes));
            } else if (r.path.startsWith("/img/") || r.path.startsWith("/asset/") || r.file.matches(".*\\.(png|jpe?g|webp|gif)")) {
                String name = r.file.contains(".") ? r.file.substring(0, r.file.lastIndexOf('.')) : r.file;
                response = new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(Png.of(name)));
            } else {
                response = json(new org.json.JSONObject().put("status", "0").put("msg", "No such page: " + r.path)).setResponseCode(404);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            response = new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        System.out.println(r + " -> " + response.getStatus());
        return response;
    }

    static MockResponse respond(Object out) {
        if (out instanceof MockResponse) return (MockResponse) out;
        if (out instanceof String) return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody((String) out);
        return json(out);
    }

    static MockResponse json(Object json) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(String.valueOf(json));
    }
}
