package standin;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The home dashboard (crate.php, ListGamesFragment) and the Notifications screen (notifications.php). */
public class HomeRoutes {

    public static void register(Map<String, Handler> routes) {
        routes.put("crate.php", HomeRoutes::crate);
        routes.put("notifications.php", HomeRoutes::notifications);
    }

    /**
     * Params username, token. {status:[{status_upcoming, wallet, no_of_notification, banner_status,
     * match_slider_status, tournaments_status, user_status, yt_key}], notification:[{content}],
     * games_list, banner_list, upcoming_match (featured upcoming matches), tournament_list (with this
     * user's join_status)}. A flag is "1" only when its setting is on and its list has entries. An
     * unknown user or a wrong token gets the status entry alone, all "0", user_status "invalid".
     */
    static Object crate(Req r) {
        JSONObject u = State.auth(r);
        JSONObject status = new JSONObject().put("yt_key", State.setting(u, "yt_key"));
        JSONObject out = new JSONObject().put("status", new JSONArray().put(status));
        if (u == null) {
            return out.put("status", new JSONArray().put(status.put("status_upcoming", "0").put("wallet", "0").put("no_of_notification", "0")
                    .put("banner_status", "0").put("match_slider_status", "0").put("tournaments_status", "0").put("user_status", "invalid")));
        }
        String username = u.getString("username");

        JSONArray announcements = new JSONArray();
        for (Object a : State.list("announcements")) announcements.put(new JSONObject().put("content", State.s(a)));
        out.put("notification", announcements);

        JSONArray games = new JSONArray();
        for (Object o : State.list("games")) {
            games.put(State.pick((JSONObject) o, "title", "id", "name", "game_icon", "type", "webview_url"));
        }
        out.put("games_list", games);

        JSONArray banners = new JSONArray();
        for (Object o : State.list("banners")) {
            banners.put(State.pick((JSONObject) o, "horizontal_image", "name", "data", "type", "intent_class"));
        }
        out.put("banner_list", banners);

        JSONArray featured = new JSONArray();
        List<JSONObject> upcoming = State.where("matches", "status", "upcoming");
        upcoming.sort((a, b) -> Long.compare(a.getLong("start_at"), b.getLong("start_at")));
        for (JSONObject m : upcoming) {
            if (!m.optBoolean("featured")) continue;
            JSONObject game = State.game(m.getString("game"));
            featured.put(State.pick(m, "id", "type", "version", "map", "prize", "perkill", "no_of_spot", "entry_fee", "game_featured_image")
                    .put("game", game == null ? m.getString("game") : game.getString("title"))
                    .put("firstItemTitle", "Prize Pool").put("firstItemContent", "₹" + m.get("prize"))
                    .put("secondItemTitle", "Per Kill").put("secondItemContent", "₹" + m.get("perkill"))
                    .put("thirdItemTitle", "Starts In").put("thirdItemContent", State.dateTime(m.getLong("start_at")))
                    .put("timeleft", m.getLong("start_at"))
                    .put("total_participants", String.valueOf(State.where("entries", "match_id", m.get("id")).size())));
        }
        out.put("upcoming_match", featured);

        JSONArray tournaments = TournamentRoutes.rows(username);
        out.put("tournament_list", tournaments);

        status.put("status_upcoming", games.length() > 0 ? "1" : "0")
                .put("wallet", String.valueOf(State.balance(u)))
                .put("no_of_notification", String.valueOf(State.notifications(username).size()))
                .put("banner_status", flag(u, "banner_status", banners))
                .put("match_slider_status", flag(u, "match_slider_status", featured))
                .put("tournaments_status", flag(u, "tournaments_status", tournaments))
                .put("user_status", u.getString("status"));
        return out;
    }

    private static String flag(JSONObject u, String setting, JSONArray list) {
        return State.setting(u, setting).equals("1") && list.length() > 0 ? "1" : "0";
    }

    /** The team of a tournament that has the user among its members, or null. */
    public static JSONObject teamOf(Object tournamentId, String username) {
        for (JSONObject team : State.where("teams", "tournament_id", tournamentId)) {
            for (Object m : team.getJSONArray("members")) {
                if (((JSONObject) m).getString("username").equals(username)) return team;
            }
        }
        return null;
    }

    /** Params username, token. A JSON array of the user's notifications, newest first: [{title, message, date}]. */
    static Object notifications(Req r) {
        JSONObject u = State.auth(r);
        JSONArray out = new JSONArray();
        if (u == null) return out;
        for (JSONObject n : State.notifications(u.getString("username"))) {
            out.put(State.pick(n, "title", "message").put("date", State.dateTime(n.getLong("sent_at"))));
        }
        return out;
    }
}
