package standin;

import java.util.Map;

/** Bid and Win contests (issue 12). */
public class BidRoutes {

    public static void register(Map<String, Handler> routes) {
    }
}
