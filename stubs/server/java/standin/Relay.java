package standin;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The WebSocket at "/": every text frame one connection sends goes, unchanged, to every open
 * connection, the sender included (the ludo screens ignore their own messages). It never sends
 * anything of its own. Binary frames are dropped.
 */
public class Relay extends WebSocketListener {

    private final Set<WebSocket> open = new CopyOnWriteArraySet<>();

    @Override
    public void onOpen(WebSocket ws, Response response) {
        open.add(ws);
        System.out.println("ws open (" + open.size() + " open)");
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        System.out.println("ws relay to " + open.size() + ": " + text);
        for (WebSocket each : open) each.send(text);
    }

    @Override
    public void onClosing(WebSocket ws, int code, String reason) {
        open.remove(ws);
        ws.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket ws, int code, String reason) {
        open.remove(ws);
    }

    @Override
    public void onFailure(WebSocket ws, Throwable t, Response response) {
        open.remove(ws);
    }
}
