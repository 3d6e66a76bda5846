/*
 * A stand-in for the app's backend, which can't be had here. The app calls hard-coded https URLs on
 * about twenty hosts under ".example" and opens wss://<host>:8443; the JVMs that run the app map
 * those hosts to 127.0.0.1 (stubs/server/hosts) and trust this server's self-signed certificate, so
 * every call lands here. It is OkHttp's MockWebServer with one Dispatcher (Router) on two listeners:
 * HTTPS on 127.0.0.1:443 and WSS on 127.0.0.1:8443. State is in memory (State), seeded from
 * stubs/server/data.json at start; every answer is computed from the request and that state.
 * Start and stop it with stubs/server/start.sh and stop.sh.
 */
package standin;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockWebServer;

public class StandIn {

    /** Arguments: the seed file, the server's PKCS12 key store (password changeit), the HTTPS port, the WSS port. */
    public static void main(String[] args) throws Exception {
        State.load(Paths.get(args[0]));
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        Router router = new Router();
        InetAddress local = InetAddress.getByAddress("localhost", new byte[]{127, 0, 0, 1});
        for (int i = 2; i < 4; i++) {
            int port = Integer.parseInt(args.length > i ? args[i] : i == 2 ? "443" : "8443");
            MockWebServer server = new MockWebServer();
            server.useHttps(tls.getSocketFactory(), false);
            server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            server.setDispatcher(router);
            server.start(local, port);
            System.out.println("stand-in listening on 127.0.0.1:" + port);
        }
        Thread.currentThread().join();
    }
}
