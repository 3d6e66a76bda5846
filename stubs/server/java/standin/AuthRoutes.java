package standin;

import java.util.Map;

import org.json.JSONObject;

/** Signing in: sign-in.php, FirstScreen's only call. */
public class AuthRoutes {

    /** Preferences FirstScreen stores from the answer that come from the user's own record. */
    static final String[] USER_KEYS = {"name", "fname", "lname", "email", "mnumber", "dob", "gender", "isVerified", "user_avatar"};
    /** Preferences and update keys that come from the settings (a user's own "settings" entry wins). */
    static final String[] SETTING_KEYS = {"supportURL", "showAnim", "animURL", "animCount", "showMatchTimer", "matchDetailsPage",
            "paymentGateway", "version_code", "forceUpdate", "updateURL", "updateDate", "whatsNew", "latestVersionName", "playstore", "ps_url"};

    public static void register(Map<String, Handler> routes) {
        routes.put("sign-in.php", AuthRoutes::signIn);
    }

    /**
     * Params username, token (md5 of the password). A known user with the right token gets status "1",
     * msg, one key per preference FirstScreen stores (the user's data, balance and stats, the settings)
     * and the latest version's update keys; anything else gets status "0" and msg.
     */
    static Object signIn(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return new JSONObject().put("status", "0").put("msg", "Invalid username or password.");
        JSONObject out = State.pick(u, USER_KEYS).put("status", "1").put("msg", "Signed in as " + u.getString("username") + ".")
                .put("balance", String.valueOf(State.balance(u)));
        JSONObject stats = u.getJSONObject("stats");
        out.put("matches_played", State.s(stats.opt("matches_played"))).put("total_kills", State.s(stats.opt("total_kills")))
                .put("total_amount_won", State.s(stats.opt("amount_won")));
        for (String k : SETTING_KEYS) out.put(k, State.setting(u, k));
        return out;
    }
}
