package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Matches: lists, details, joining, entries, results, my matches, stats, top players.
 * An entry is one player of a registration: {id, match_id, username, slot_no, ign (URL-encoded, as
 * the app sends it), cid, fee (what that player paid), position, kills, prize}. The players of one
 * registration share its slot_no; a match's participants are its entries.
 */
public class MatchRoutes {

    public static void register(Map<String, Handler> routes) {
        routes.put("air-drop-upcoming.php", MatchRoutes::upcoming);
        routes.put("air-drop-ongoing.php", MatchRoutes::ongoing);
        routes.put("air-drop-finished.php", MatchRoutes::finished);
        routes.put("air-drop-participated.php", MatchRoutes::participated);
        routes.put("smoke.php", MatchRoutes::details);
        routes.put("air-plane.php", MatchRoutes::participants);
        routes.put("air-plane-2.php", MatchRoutes::squads);
        routes.put("uaz.php", MatchRoutes::renameSquad);
        routes.put("m416-3.php", MatchRoutes::join);
        routes.put("m416-6.php", MatchRoutes::join);
        routes.put("gas-can.php", MatchRoutes::myEntries);
        routes.put("edit-gas-can.php", MatchRoutes::editEntry);
        routes.put("cancel-gas-can.php", MatchRoutes::cancelEntry);
        routes.put("chicken-dinner.php", MatchRoutes::result);
        routes.put("level-3-backpack.php", MatchRoutes::stats);
        routes.put("warzone.php", MatchRoutes::topPlayers);
    }

    /* ---------- lists ---------- */

    /**
     * Params status, username, token, game_name. {status:[{status_upcoming, join_room, find_username,
     * app_package}, {participated}, {wallet}, {notification_status}], notification:[{content}],
     * upcoming:[match items]}: the game's upcoming matches, soonest first, with this user's
     * join_status. notification_status is the user's notification count, as on the dashboard. An
     * unknown user or wrong token gets status_upcoming "0", wallet "0", notification_status "0".
     */
    static Object upcoming(Req r) {
        JSONObject u = State.auth(r);
        JSONObject game = State.game(r.p("game_name"));
        JSONObject first = game == null ? new JSONObject() : State.pick(game, "join_room", "find_username", "app_package");
        JSONArray status = new JSONArray().put(first);
        JSONObject out = new JSONObject().put("status", status);
        if (u == null) {
            first.put("status_upcoming", "0");
            status.put(new JSONObject().put("participated", "0")).put(new JSONObject().put("wallet", "0"))
                    .put(new JSONObject().put("notification_status", "0"));
            return out;
        }
        String username = u.getString("username");
        JSONArray items = items(r.p("game_name"), "upcoming", username, false);
        first.put("status_upcoming", "1");
        status.put(new JSONObject().put("participated", String.valueOf(joined(r.p("game_name"), "upcoming", username).size())))
                .put(new JSONObject().put("wallet", String.valueOf(State.balance(u))))
                .put(new JSONObject().put("notification_status", String.valueOf(State.notifications(username).size())));
        JSONArray announcements = new JSONArray();
        for (Object a : State.list("announcements")) announcements.put(new JSONObject().put("content", State.s(a)));
        return out.put("notification", announcements).put("upcoming", items);
    }

    /** Params status, username, token, game_name. {status:[{status_upcoming, app_package}], ongoing:[match items]}. */
    static Object ongoing(Req r) {
        return list(r, "ongoing");
    }

    /** Params status, username, token, game_name. {status:[{status_upcoming, app_package}], finished:[match items]}, latest first. */
    static Object finished(Req r) {
        return list(r, "finished");
    }

    private static Object list(Req r, String state) {
        JSONObject u = State.auth(r);
        JSONObject game = State.game(r.p("game_name"));
        JSONObject status = new JSONObject().put("status_upcoming", u == null ? "0" : "1")
                .put("app_package", game == null ? "" : State.s(game.opt("app_package")));
        JSONObject out = new JSONObject().put("status", new JSONArray().put(status));
        return u == null ? out : out.put(state, items(r.p("game_name"), state, u.getString("username"), state.equals("finished")));
    }

    /**
     * Params status, username, token, game_name. {status:[{status_participated}], participated:[match
     * items]}: the game's upcoming matches this user has joined.
     */
    static Object participated(Req r) {
        JSONObject u = State.auth(r);
        JSONObject out = new JSONObject().put("status", new JSONArray().put(new JSONObject().put("status_participated", u == null ? "0" : "1")));
        if (u == null) return out;
        JSONArray items = new JSONArray();
        for (JSONObject m : joined(r.p("game_name"), "upcoming", u.getString("username"))) items.put(item(m, u.getString("username")));
        return out.put("participated", items);
    }

    /** The game's matches in that state, soonest first (latest first when newestFirst), as list items. */
    private static JSONArray items(String game, String state, String username, boolean newestFirst) {
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject m : State.where("matches", "game", game)) {
            if (m.getString("status").equals(state)) matches.add(m);
        }
        matches.sort((a, b) -> Long.compare(a.getLong("start_at"), b.getLong("start_at")) * (newestFirst ? -1 : 1));
        JSONArray out = new JSONArray();
        for (JSONObject m : matches) out.put(item(m, username));
        return out;
    }

    /** The game's matches in that state that have an entry of the user, soonest first. */
    private static List<JSONObject> joined(String game, String state, String username) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : State.where("matches", "game", game)) {
            if (m.getString("status").equals(state) && !entries(m, username).isEmpty()) out.add(m);
        }
        out.sort((a, b) -> Long.compare(a.getLong("start_at"), b.getLong("start_at")));
        return out;
    }

    /** One match as the lists send it: every key any of the match lists reads, as text. */
    private static JSONObject item(JSONObject m, String username) {
        JSONObject game = State.game(m.getString("game"));
        return State.pick(m, "id", "title", "prize", "perkill", "entry_fee", "match_type", "sponsoredby", "no_of_spot", "type", "version",
                        "map", "game_small_image", "game_featured_image", "private_match", "match_notes", "squad_registration", "top_prize",
                        "reward_type", "spectate_url")
                .put("join_status", entries(m, username).isEmpty() ? "0" : "1")
                .put("total_participants", String.valueOf(entries(m, null).size()))
                .put("date", State.date(m.getLong("start_at"))).put("time", State.time(m.getLong("start_at")))
                .put("timeleft", String.valueOf(m.getLong("start_at")))
                .put("match_status", m.getString("status"))
                .put("game", game == null ? m.getString("game") : game.getString("title"))
                .put("find_username", game == null ? "" : State.s(game.opt("find_username")));
    }

    /* ---------- details and participants ---------- */

    /**
     * Params username, token, match_id. {details:[{join_status, room_id, room_password, type,
     * match_type, title, time, date, version, map, prize, perkill, entry_fee, game_large_image,
     * total_participants, spectate_url, private_match, match_notes, squad_registration, slot_no,
     * no_of_spot, top_prize, game, find_username, join_room, app_package, status, timeleft}],
     * about:[{rules}], prizedetails:[{title, amount}]}. The room id and password, and the slot, go
     * to users with an entry only; others get "". An unknown match gets empty lists.
     */
    static Object details(Req r) {
        JSONObject u = State.auth(r);
        JSONObject m = State.find("matches", "id", r.p("match_id"));
        JSONObject out = new JSONObject().put("details", new JSONArray()).put("about", new JSONArray()).put("prizedetails", new JSONArray());
        if (m == null) return out;
        List<JSONObject> mine = entries(m, u == null ? "" : u.getString("username"));
        JSONObject game = State.game(m.getString("game"));
        JSONObject d = State.pick(m, "type", "match_type", "title", "version", "map", "prize", "perkill", "entry_fee", "game_large_image",
                        "spectate_url", "private_match", "match_notes", "squad_registration", "no_of_spot", "top_prize", "status")
                .put("join_status", mine.isEmpty() ? "0" : "1")
                .put("room_id", mine.isEmpty() ? "" : m.getString("room_id"))
                .put("room_password", mine.isEmpty() ? "" : m.getString("room_password"))
                .put("slot_no", mine.isEmpty() ? "" : mine.get(0).getString("slot_no"))
                .put("total_participants", String.valueOf(entries(m, null).size()))
                .put("date", State.date(m.getLong("start_at"))).put("time", State.time(m.getLong("start_at")))
                .put("timeleft", String.valueOf(m.getLong("start_at")))
                .put("game", game == null ? m.getString("game") : game.getString("title"))
                .put("find_username", game == null ? "" : State.s(game.opt("find_username")))
                .put("join_room", game == null ? "" : State.s(game.opt("join_room")))
                .put("app_package", game == null ? "" : State.s(game.opt("app_package")));
        out.getJSONArray("details").put(d);
        for (Object rule : m.optJSONArray("rules") == null ? new JSONArray() : m.getJSONArray("rules")) {
            out.getJSONArray("about").put(new JSONObject().put("rules", State.s(rule)));
        }
        for (Object p : m.optJSONArray("prize_details") == null ? new JSONArray() : m.getJSONArray("prize_details")) {
            out.getJSONArray("prizedetails").put(State.pick((JSONObject) p, "title", "amount"));
        }
        return out;
    }

    /** Params match_id, username, token. A JSON array [{game_userid}], one per entry of the match, in joining order. */
    static Object participants(Req r) {
        JSONArray out = new JSONArray();
        JSONObject m = State.find("matches", "id", r.p("match_id"));
        if (m == null) return out;
        for (JSONObject e : entries(m, null)) out.put(new JSONObject().put("game_userid", e.getString("ign")));
        return out;
    }

    /**
     * Params match_id, username, token. A JSON array, one object per team (the entries one user
     * registered under one slot): {game_userid..game_userid4, id..id4 ("" past the team's size),
     * username (who registered it), slot_no}.
     */
    static Object squads(Req r) {
        JSONArray out = new JSONArray();
        JSONObject m = State.find("matches", "id", r.p("match_id"));
        if (m == null) return out;
        Map<String, List<JSONObject>> teams = new LinkedHashMap<>();
        for (JSONObject e : entries(m, null)) {
            teams.computeIfAbsent(e.getString("username") + "/" + e.getString("slot_no"), k -> new ArrayList<>()).add(e);
        }
        for (List<JSONObject> team : teams.values()) {
            JSONObject t = new JSONObject().put("username", team.get(0).getString("username")).put("slot_no", team.get(0).getString("slot_no"));
            for (int i = 0; i < 4; i++) {
                String suffix = i == 0 ? "" : String.valueOf(i + 1);
                t.put("game_userid" + suffix, i < team.size() ? team.get(i).getString("ign") : "");
                t.put("id" + suffix, i < team.size() ? team.get(i).getString("id") : "");
            }
            out.put(t);
        }
        return out;
    }

    /**
     * Params username, token, match_id, id1..id4 (entry ids, "" past the team's size), new_name1..
     * new_name4 (URL-encoded). Renames the entries when every given id is the user's entry in the
     * match and its new name is not empty: {status "1", msg}; otherwise {status "0", msg}.
     */
    static Object renameSquad(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return status("0", "Please sign in again.");
        Map<JSONObject, String> renames = new LinkedHashMap<>();
        for (int i = 1; i <= 4; i++) {
            if (r.p("id" + i).isEmpty()) continue;
            JSONObject e = State.find("entries", "id", r.p("id" + i));
            if (e == null || !e.getString("match_id").equals(r.p("match_id")) || !e.getString("username").equals(u.getString("username"))) {
                return status("0", "These players are not in your team.");
            }
            if (r.p("new_name" + i).isEmpty()) return status("0", "Enter a game username for player " + i + ".");
            renames.put(e, r.p("new_name" + i));
        }
        if (renames.isEmpty()) return status("0", "These players are not in your team.");
        for (Map.Entry<JSONObject, String> rename : renames.entrySet()) rename.getKey().put("ign", rename.getValue());
        return status("1", "Squad details updated.");
    }

    /* ---------- joining ---------- */

    /**
     * m416-3.php (the join form) and m416-6.php (the registration sheet). Params username, token,
     * match_id, access_key, game_userid (URL-encoded) and game_characterid, and for more players
     * game_userid2..4 and game_characterid2..4; every non-empty game_userid is one player (m416-6
     * sends only the team's keys, m416-3 sends all four). Registers the players as entries under a
     * new slot and takes the fee once per player: {status "1", msg, wallet}. Too little balance:
     * {status "0", msg, wallet}. Any other refusal (a wrong access code, a name already registered,
     * too few spots, a second team in a squad match, a match that is no longer open): {status "2", msg}.
     */
    static Object join(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return status("2", "Please sign in again.");
        String username = u.getString("username");
        JSONObject m = State.find("matches", "id", r.p("match_id"));
        if (m == null || !m.getString("status").equals("upcoming")) return status("2", "This match is no longer open for joining.");
        if (m.getString("private_match").equals("1") && !m.getString("access_key").equals(r.p("access_key"))) {
            return status("2", "Invalid access code.");
        }
        List<String[]> players = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            String suffix = i == 1 ? "" : String.valueOf(i);
            if (!r.p("game_userid" + suffix).isEmpty()) players.add(new String[]{r.p("game_userid" + suffix), r.p("game_characterid" + suffix)});
        }
        if (players.isEmpty()) return status("2", "Enter your game username.");
        List<JSONObject> all = entries(m, null);
        if (m.getString("squad_registration").equals("yes") && !entries(m, username).isEmpty()) {
            return status("2", "You have already registered a team for this match.");
        }
        long left = m.getLong("no_of_spot") - all.size();
        if (players.size() > left) return status("2", left <= 0 ? "No Spots Left! Match is Full." : "Only " + left + " spots left.");
        List<String> names = new ArrayList<>();
        for (JSONObject e : all) names.add(e.getString("ign"));
        for (String[] p : players) {
            if (names.contains(p[0])) return status("2", p[0] + " is already registered in this match.");
            names.add(p[0]);
        }
        long fee = fee(m) * players.size();
        if (State.balance(u) < fee) {
            return status("0", "Insufficient balance: this entry costs " + fee + ".").put("wallet", String.valueOf(State.balance(u)));
        }
        if (fee > 0) State.credit(u, -fee, "Joined " + m.getString("title"));
        long slot = 0;
        for (JSONObject e : all) slot = Math.max(slot, State.num(e.getString("slot_no")));
        for (String[] p : players) {
            State.add("entries", new JSONObject().put("match_id", m.getString("id")).put("username", username).put("slot_no", String.valueOf(slot + 1))
                    .put("ign", p[0]).put("cid", p[1]).put("fee", fee(m)).put("position", 0).put("kills", 0).put("prize", 0));
        }
        return status("1", "Joined " + m.getString("title") + ".").put("wallet", String.valueOf(State.balance(u)));
    }

    /* ---------- my entries ---------- */

    /**
     * Params match_id, username, token. {status:[{status}], can_cancel:[{can_cancel}], my_entries:[{id,
     * ign, cid}]}: the user's entries in the match; they can be cancelled while the match is upcoming.
     */
    static Object myEntries(Req r) {
        JSONObject u = State.auth(r);
        JSONObject m = State.find("matches", "id", r.p("match_id"));
        JSONObject out = new JSONObject().put("status", new JSONArray().put(new JSONObject().put("status", u == null || m == null ? "0" : "1")))
                .put("can_cancel", new JSONArray().put(new JSONObject().put("can_cancel", m != null && m.getString("status").equals("upcoming") ? "yes" : "no")));
        JSONArray mine = new JSONArray();
        if (u != null && m != null) {
            for (JSONObject e : entries(m, u.getString("username"))) mine.put(State.pick(e, "id", "ign", "cid"));
        }
        return out.put("my_entries", mine);
    }

    /**
     * Params username, token, match_id, entry_id, game_userid (URL-encoded), game_characterid. Sets
     * the entry's name and character id when it is the user's entry in the match: {status "1", msg};
     * otherwise, or with an empty name, {status "0", msg}.
     */
    static Object editEntry(Req r) {
        JSONObject e = ownEntry(r);
        if (e == null) return status("0", "This entry is not yours.");
        if (r.p("game_userid").isEmpty()) return status("0", "Invalid Game Username. Retry.");
        e.put("ign", r.p("game_userid")).put("cid", r.p("game_characterid"));
        return status("1", "Entry updated.");
    }

    /**
     * Params match_id, entry_id, username, token, ign. Removes the user's entry while the match is
     * upcoming and gives its fee back: {status "1", msg, wallet}; otherwise {status "0", msg, wallet}.
     */
    static Object cancelEntry(Req r) {
        JSONObject u = State.auth(r);
        String wallet = u == null ? "0" : String.valueOf(State.balance(u));
        JSONObject e = ownEntry(r);
        if (e == null) return status("0", "This entry is not yours.").put("wallet", wallet);
        JSONObject m = State.find("matches", "id", e.getString("match_id"));
        if (!m.getString("status").equals("upcoming")) return status("0", "Entries can no longer be cancelled.").put("wallet", wallet);
        long refund = e.has("fee") ? e.getLong("fee") : fee(m);
        State.remove("entries", e);
        if (refund > 0) State.credit(u, refund, "Refund: " + m.getString("title"));
        return status("1", "Entry cancelled. " + refund + " refunded.").put("wallet", String.valueOf(State.balance(u)));
    }

    /** The entry named by entry_id, when it belongs to the signed-in user and to match_id; else null. */
    private static JSONObject ownEntry(Req r) {
        JSONObject u = State.auth(r);
        JSONObject e = State.find("entries", "id", r.p("entry_id"));
        if (u == null || e == null) return null;
        return e.getString("username").equals(u.getString("username")) && e.getString("match_id").equals(r.p("match_id")) ? e : null;
    }

    /* ---------- results, stats, top players ---------- */

    /**
     * Params username, token, match_id. {status:[{result_status, runnerup_status}], details:[{title,
     * date, entry_fee, prize, perkill, spectate_url, prize_pool, amount_won (this user's prizes),
     * game_name}], chicken_dinner:[{name, kills, total_prize}] (position 1), runnerup:[{position, name,
     * kills, total_prize}] (positions 2 and 3), participants:[{name, kills, total_prize}] (everyone, by
     * position), notes:[{title, notes}]}. result_status is "1" once the match is finished and ranked.
     */
    static Object result(Req r) {
        JSONObject u = State.auth(r);
        JSONObject m = State.find("matches", "id", r.p("match_id"));
        JSONArray notes = m == null || m.optJSONArray("notes") == null ? new JSONArray() : m.getJSONArray("notes");
        JSONObject out = new JSONObject().put("notes", notes.length() > 0 ? notes : new JSONArray().put(new JSONObject().put("title", "").put("notes", "")));
        JSONObject status = new JSONObject().put("result_status", "0").put("runnerup_status", "0");
        out.put("status", new JSONArray().put(status));
        if (m == null) return out;
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject e : entries(m, null)) if (e.getLong("position") > 0) ranked.add(e);
        if (!m.getString("status").equals("finished") || ranked.isEmpty()) return out;
        ranked.sort((a, b) -> Long.compare(a.getLong("position"), b.getLong("position")));
        JSONArray winners = new JSONArray(), runnerUps = new JSONArray(), everyone = new JSONArray();
        long won = 0;
        for (JSONObject e : ranked) {
            JSONObject row = new JSONObject().put("name", e.getString("ign")).put("kills", State.s(e.get("kills"))).put("total_prize", State.s(e.get("prize")));
            everyone.put(row);
            if (e.getLong("position") == 1) winners.put(new JSONObject(row.toString()));
            else if (e.getLong("position") <= 3) runnerUps.put(new JSONObject(row.toString()).put("position", State.s(e.get("position"))));
            if (u != null && e.getString("username").equals(u.getString("username"))) won += e.getLong("prize");
        }
        StringBuilder pool = new StringBuilder();
        for (Object o : m.optJSONArray("prize_details") == null ? new JSONArray() : m.getJSONArray("prize_details")) {
            JSONObject p = (JSONObject) o;
            if (State.num(State.s(p.opt("amount"))) > 0) pool.append(pool.length() == 0 ? "" : "\n").append(p.getString("title")).append(": ").append(p.get("amount"));
        }
        status.put("result_status", "1").put("runnerup_status", runnerUps.length() > 0 ? "1" : "0");
        out.put("details", new JSONArray().put(State.pick(m, "title", "entry_fee", "prize", "perkill", "spectate_url")
                .put("date", State.date(m.getLong("start_at"))).put("prize_pool", pool.toString())
                .put("amount_won", String.valueOf(won)).put("game_name", m.getString("game"))));
        return out.put("chicken_dinner", winners).put("runnerup", runnerUps).put("participants", everyone);
    }

    /**
     * Params username, token. A JSON array of the matches the user has entries in, latest first:
     * [{match_id, match_title, match_date, amount_paid, amount_won, match_status}].
     */
    static Object stats(Req r) {
        JSONObject u = State.auth(r);
        JSONArray out = new JSONArray();
        if (u == null) return out;
        List<JSONObject> matches = new ArrayList<>();
        for (Object o : State.list("matches")) {
            if (!entries((JSONObject) o, u.getString("username")).isEmpty()) matches.add((JSONObject) o);
        }
        matches.sort((a, b) -> Long.compare(b.getLong("start_at"), a.getLong("start_at")));
        for (JSONObject m : matches) {
            long paid = 0, won = 0;
            for (JSONObject e : entries(m, u.getString("username"))) {
                paid += e.has("fee") ? e.getLong("fee") : fee(m);
                won += e.getLong("prize");
            }
            out.put(new JSONObject().put("match_id", m.getString("id")).put("match_title", m.getString("title"))
                    .put("match_date", State.date(m.getLong("start_at"))).put("amount_paid", String.valueOf(paid))
                    .put("amount_won", String.valueOf(won)).put("match_status", m.getString("status")));
        }
        return out;
    }

    /** Params username, token. A JSON array [{sr, name, amount_won}]: the users who have won money, most first. */
    static Object topPlayers(Req r) {
        List<JSONObject> users = new ArrayList<>();
        for (Object o : State.list("users")) {
            if (((JSONObject) o).getJSONObject("stats").getLong("amount_won") > 0) users.add((JSONObject) o);
        }
        users.sort((a, b) -> Long.compare(b.getJSONObject("stats").getLong("amount_won"), a.getJSONObject("stats").getLong("amount_won")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < users.size(); i++) {
            out.put(new JSONObject().put("sr", String.valueOf(i + 1)).put("name", users.get(i).getString("name"))
                    .put("amount_won", String.valueOf(users.get(i).getJSONObject("stats").getLong("amount_won"))));
        }
        return out;
    }

    /* ---------- helpers ---------- */

    /** The match's entries in joining order, all of them (username null) or the user's. */
    private static List<JSONObject> entries(JSONObject m, String username) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : State.where("entries", "match_id", m.getString("id"))) {
            if (username == null || e.getString("username").equals(username)) out.add(e);
        }
        out.sort((a, b) -> Long.compare(State.num(a.getString("id")), State.num(b.getString("id"))));
        return out;
    }

    /** What one player pays to enter: nothing for Free, Sponsored and Giveaway matches, else entry_fee. */
    private static long fee(JSONObject m) {
        String type = m.getString("match_type").toLowerCase();
        return type.equals("free") || type.equals("sponsored") || type.equals("giveaway") ? 0 : m.getLong("entry_fee");
    }

    private static JSONObject status(String status, String msg) {
        return new JSONObject().put("status", status).put("msg", msg);
    }
}
