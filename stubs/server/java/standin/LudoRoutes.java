package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ludo challenges, under /api/ and /8x-head-shot/loki/: the lobby and My Challenges lists,
 * create, room-code update, cancel, details, accept and result. A challenge ("challenges" in the seed)
 * keeps the names as the app sent them (URL-encoded), the stake and prize as whole numbers, and
 * "results", each player's claim ("won", "lost" or "report") by username. The live updates go over
 * the WebSocket relay: the app itself sends newChallenge, acceptChallenge and deleteChallenge.
 */
public class LudoRoutes {

    /** Statuses the lobby lists; cancelled challenges show only in My Challenges. */
    static final List<String> LOBBY = Arrays.asList("open", "accepted", "pending", "finished");
    static final String[] ROW_KEYS = {"challengestatus", "challengebyname", "challengebyusername", "amount", "winprize",
            "opponentname", "opponentusername", "challengeroomid"};

    public static void register(Map<String, Handler> routes) {
        routes.put("challenges-list.php", LudoRoutes::lobby);
        routes.put("challenges-my-list.php", LudoRoutes::myList);
        routes.put("challenge-create.php", LudoRoutes::create);
        routes.put("challenge-room-update.php", LudoRoutes::roomUpdate);
        routes.put("challenge-cancel.php", LudoRoutes::cancel);
        routes.put("challenge-details.php", LudoRoutes::details);
        routes.put("challenge-accept.php", LudoRoutes::accept);
        routes.put("challenge-result.php", LudoRoutes::result);
    }

    /**
     * Params username, token. {response:[{status, amount_list, prize_list, wallet, pendingresult}],
     * challenges:[rows of every challenge not cancelled, open ones first, newest first within each,
     * with challengewinner the winner's name], challenges_rules:[{rule}]}. An unknown user or a wrong
     * token gets the response entry alone with status "0" and empty lists.
     */
    static Object lobby(Req r) {
        JSONObject u = State.auth(r);
        JSONObject head = new JSONObject();
        JSONObject out = new JSONObject().put("response", new JSONArray().put(head));
        if (u == null) return out.put("response", new JSONArray().put(head.put("status", "0").put("msg", "Please sign in again.")
                .put("amount_list", "").put("prize_list", "").put("pendingresult", "no")));
        head.put("status", "1").put("amount_list", State.setting(u, "ludo_amount_list")).put("prize_list", State.setting(u, "ludo_prize_list"))
                .put("wallet", String.valueOf(State.balance(u))).put("pendingresult", owesResult(u.getString("username")) ? "yes" : "no");
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject c : newestFirst()) {
            if (LOBBY.contains(c.getString("challengestatus"))) shown.add(c);
        }
        shown.sort((a, b) -> Boolean.compare(!a.getString("opponentname").isEmpty(), !b.getString("opponentname").isEmpty()));
        JSONArray rows = new JSONArray();
        for (JSONObject c : shown) {
            String winner = c.getString("winner");
            rows.put(row(c).put("challengewinner", winner.isEmpty() ? "" : winner.equals(c.getString("challengebyusername"))
                    ? c.getString("challengebyname") : c.getString("opponentname")));
        }
        return out.put("challenges", rows).put("challenges_rules", new JSONArray().put(new JSONObject().put("rule", State.setting(u, "ludo_rules"))));
    }

    /**
     * Params username, token. {response:[{status}], challenges:[the user's own challenges, created or
     * accepted, newest first, with winner "yes"/"no" once finished ("" before) and pendingresult "yes"
     * while the user owes the result of an accepted or pending one]}.
     */
    static Object myList(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return new JSONObject().put("response", new JSONArray().put(new JSONObject().put("status", "0")));
        String username = u.getString("username");
        JSONArray rows = new JSONArray();
        for (JSONObject c : newestFirst()) {
            if (!plays(c, username)) continue;
            String winner = c.getString("winner");
            rows.put(row(c).put("winner", winner.isEmpty() ? "" : winner.equals(username) ? "yes" : "no")
                    .put("pendingresult", owes(c, username) ? "yes" : "no"));
        }
        return new JSONObject().put("response", new JSONArray().put(new JSONObject().put("status", "1"))).put("challenges", rows);
    }

    /**
     * Params username, token, amount (an entry of the amount list), challengebyname, challengeroomid.
     * Takes the stake from the balance and adds an open challenge with the parallel prize:
     * {status "1", msg, wallet, challengeid, winprize}; else {status "0", msg}.
     */
    static Object create(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return fail("Please sign in again.");
        List<String> amounts = Arrays.asList(State.setting(u, "ludo_amount_list").split(","));
        String[] prizes = State.setting(u, "ludo_prize_list").split(",");
        int at = amounts.indexOf(r.p("amount"));
        long amount = r.num("amount");
        if (at < 0 || at >= prizes.length) return fail("Choose an amount from the list.");
        if (owesResult(u.getString("username"))) return fail("Update the result of your earlier challenge first.");
        if (State.balance(u) < amount) return fail("You don't have enough balance for this challenge.");
        long wallet = State.credit(u, -amount, "Ludo challenge created");
        JSONObject c = State.add("challenges", new JSONObject().put("challengestatus", "open")
                .put("challengebyusername", u.getString("username")).put("challengebyname", r.p("challengebyname"))
                .put("amount", String.valueOf(amount)).put("winprize", String.valueOf(State.num(prizes[at])))
                .put("opponentusername", "").put("opponentname", "").put("challengeroomid", r.p("challengeroomid"))
                .put("winner", "").put("results", new JSONObject()).put("created_at", System.currentTimeMillis()));
        return new JSONObject().put("status", "1").put("msg", "Challenge created. Waiting for an opponent.")
                .put("wallet", String.valueOf(wallet)).put("challengeid", c.getString("id")).put("winprize", c.getString("winprize"));
    }

    /** Params username, token, challengeid, updatedroomid. The creator of an open or accepted challenge sets its room code: {status, msg}. */
    static Object roomUpdate(Req r) {
        JSONObject u = State.auth(r);
        JSONObject c = State.find("challenges", "id", r.p("challengeid"));
        if (u == null || c == null || !c.getString("challengebyusername").equals(u.getString("username"))) return fail("No such challenge of yours.");
        if (!Arrays.asList("open", "accepted").contains(c.getString("challengestatus"))) return fail("This challenge is over.");
        c.put("challengeroomid", r.p("updatedroomid"));
        return new JSONObject().put("status", "1").put("msg", "Room code updated.");
    }

    /** Params username, token, challengeid. The creator cancels an open challenge and gets the stake back: {status "1", msg, wallet}; else {status "0", msg}. */
    static Object cancel(Req r) {
        JSONObject u = State.auth(r);
        JSONObject c = State.find("challenges", "id", r.p("challengeid"));
        if (u == null || c == null || !c.getString("challengebyusername").equals(u.getString("username"))) return fail("No such challenge of yours.");
        if (!c.getString("challengestatus").equals("open")) return fail("Only an open challenge can be cancelled.");
        c.put("challengestatus", "cancelled");
        long wallet = State.credit(u, State.num(c.getString("amount")), "Ludo challenge cancelled");
        return new JSONObject().put("status", "1").put("msg", "Challenge cancelled. ₹" + c.getString("amount") + " refunded.")
                .put("wallet", String.valueOf(wallet));
    }

    /**
     * Params username, token, challengeid. The challenge as its creator or opponent sees it: {status "1",
     * msg, challengestatus, reportorupdatestatus ("yes" once the user sent a result), challengeroomid,
     * opponentname, challengebyname, iswinner, winprize}; else {status "0", msg}.
     */
    static Object details(Req r) {
        JSONObject u = State.auth(r);
        JSONObject c = State.find("challenges", "id", r.p("challengeid"));
        if (u == null || c == null || !plays(c, u.getString("username"))) return fail("No such challenge of yours.");
        String username = u.getString("username");
        return State.pick(c, "challengestatus", "challengeroomid", "opponentname", "challengebyname", "winprize")
                .put("status", "1").put("msg", "Challenge #" + c.getString("id"))
                .put("reportorupdatestatus", c.getJSONObject("results").has(username) ? "yes" : "no")
                .put("iswinner", c.getString("winner").equals(username) ? "yes" : "no");
    }

    /**
     * Params username, token, challengeid, opponentname. Takes the stake and makes the user the
     * opponent of another player's open challenge: {status "1", msg, wallet, challengebyname,
     * challengeroomid, challengebyusername, winprize}; else {status "0", msg}.
     */
    static Object accept(Req r) {
        JSONObject u = State.auth(r);
        JSONObject c = State.find("challenges", "id", r.p("challengeid"));
        if (u == null || c == null) return fail("No such challenge.");
        String username = u.getString("username");
        long amount = State.num(c.getString("amount"));
        if (!c.getString("challengestatus").equals("open")) return fail("This challenge has already been taken.");
        if (c.getString("challengebyusername").equals(username)) return fail("You can't accept your own challenge.");
        if (owesResult(username)) return fail("Update the result of your earlier challenge first.");
        if (State.balance(u) < amount) return fail("You don't have enough balance for this challenge.");
        long wallet = State.credit(u, -amount, "Ludo challenge accepted");
        c.put("challengestatus", "accepted").put("opponentusername", username).put("opponentname", r.p("opponentname"));
        return State.pick(c, "challengebyname", "challengeroomid", "challengebyusername", "winprize")
                .put("status", "1").put("msg", "Challenge accepted. Join the room now.").put("wallet", String.valueOf(wallet));
    }

    /**
     * Params username, token, challengeid, result ("won", "lost" or "report"), reportreason,
     * reportvideo, resultss (empty, or in a multipart request the screenshot file). Records the
     * player's claim once. When both claims are in and one won while the other lost, the challenge is
     * finished and the winner gets the prize; any other pair, or a report, leaves it pending for review.
     * {status, msg}.
     */
    static Object result(Req r) {
        JSONObject u = State.auth(r);
        JSONObject c = State.find("challenges", "id", r.p("challengeid"));
        if (u == null || c == null || !plays(c, u.getString("username"))) return fail("No such challenge of yours.");
        String username = u.getString("username");
        if (!owes(c, username)) return fail("The result of this challenge can't be updated now.");
        // The app sends resultss either as the screenshot file (multipart) or empty (plain form): with
        // neither, the upload broke off on the way.
        if (r.upload("resultss") == null && !r.has("resultss")) return fail("The upload did not arrive whole. Please try again.");
        String result = r.p("result");
        if (!Arrays.asList("won", "lost", "report").contains(result)) return fail("Choose a result.");
        JSONObject results = c.getJSONObject("results").put(username, result);
        JSONObject claim = new JSONObject().put("reportreason", r.p("reportreason")).put("reportvideo", r.p("reportvideo"));
        if (r.upload("resultss") != null) claim.put("screenshot", State.keep(r.upload("resultss")));
        if (!c.has("claims")) c.put("claims", new JSONObject());
        c.getJSONObject("claims").put(username, claim);
        String other = username.equals(c.getString("challengebyusername")) ? c.getString("opponentusername") : c.getString("challengebyusername");
        String theirs = results.optString(other);
        if (result.equals("report") || theirs.equals("report") || theirs.equals(result)) {
            c.put("challengestatus", "pending");
        } else if (!theirs.isEmpty()) {
            String winner = result.equals("won") ? username : other;
            c.put("challengestatus", "finished").put("winner", winner);
            State.credit(State.user(winner), State.num(c.getString("winprize")), "Won Ludo challenge");
        }
        return new JSONObject().put("status", "1").put("msg", result.equals("report") ? "Report sent. We will review this challenge."
                : "Result submitted.");
    }

    /* ---------- helpers ---------- */

    static JSONObject fail(String msg) {
        return new JSONObject().put("status", "0").put("msg", msg);
    }

    static JSONObject row(JSONObject c) {
        return State.pick(c, ROW_KEYS).put("challengeid", c.getString("id"));
    }

    static List<JSONObject> newestFirst() {
        List<JSONObject> all = new ArrayList<>();
        for (Object o : State.list("challenges")) all.add((JSONObject) o);
        all.sort((a, b) -> Long.compare(b.optLong("created_at"), a.optLong("created_at")));
        return all;
    }

    static boolean plays(JSONObject c, String username) {
        return c.getString("challengebyusername").equals(username) || c.getString("opponentusername").equals(username);
    }

    /** Whether the user is a player of this accepted or pending challenge and has not sent a result. */
    static boolean owes(JSONObject c, String username) {
        return plays(c, username) && Arrays.asList("accepted", "pending").contains(c.getString("challengestatus"))
                && !c.getJSONObject("results").has(username);
    }

    /** Whether the user owes the result of any challenge: then the user may neither create nor accept one. */
    static boolean owesResult(String username) {
        for (Object o : State.list("challenges")) {
            if (owes((JSONObject) o, username)) return true;
        }
        return false;
    }
}
