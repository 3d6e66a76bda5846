package standin;

import java.util.Map;

/** Matches: lists, details, joining, entries, results, my matches, stats, top players (issue 7). */
public class MatchRoutes {

    public static void register(Map<String, Handler> routes) {
    }
}
