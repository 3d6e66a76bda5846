package standin;

import java.util.Map;

/** Ludo challenges, under /api/ and /8x-head-shot/loki/ (issue 9). */
public class LudoRoutes {

    public static void register(Map<String, Handler> routes) {
    }
}
