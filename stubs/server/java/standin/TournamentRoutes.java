package standin;

import java.util.Map;

/** Tournaments and teams (issue 8). */
public class TournamentRoutes {

    public static void register(Map<String, Handler> routes) {
    }
}
