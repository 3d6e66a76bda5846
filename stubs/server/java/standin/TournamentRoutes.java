package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tournaments and teams. A tournament: {id, name, gamename, hostby, banner, entryfee, prizepool, status
 * (upcoming, open, ongoing...), date_at, registration_at, is_private, accesscode, is_full_squad_reg, max_teams,
 * pages:[{name, url, refresh}] (the tabs, served by the page routes below), overview, rules, schedule:[{match_id,
 * match_name, start_at, match_map, match_mode, room_id, room_password, status}]}. A team: {id, tournament_id,
 * team_name (URL-encoded, as the app sends it), team_code, team_logo, leader, status, slot, qualified,
 * members:[{member_id, username ("" for a player without an account), ign (URL-encoded), cid}]}. The leader pays
 * the entry fee when the team registers and gets it back when the team is deleted.
 */
public class TournamentRoutes {

    /** Players in a team. */
    static final int SQUAD = 4;

    public static void register(Map<String, Handler> routes) {
        routes.put("suchi.php", TournamentRoutes::list);
        routes.put("vistrut-suchi.php", TournamentRoutes::details);
        routes.put("overview.php", TournamentRoutes::overviewPage);
        routes.put("schedule.php", TournamentRoutes::schedulePage);
        routes.put("rules.php", TournamentRoutes::rulesPage);
        routes.put("air-plane-3.php", TournamentRoutes::participants);
        // A match's rules tab: smoke.php's answer carries the rules in "about".
        routes.put("smoke-rules.php", MatchRoutes::details);
        routes.put("dal.php", TournamentRoutes::enter);
        routes.put("dal-suchi.php", TournamentRoutes::team);
        routes.put("dal-hatana.php", TournamentRoutes::removeMember);
        routes.put("dal-mitana.php", TournamentRoutes::deleteTeam);
        routes.put("dal-naam-adyatan.php", TournamentRoutes::editTeam);
        routes.put("dal-adyatan.php", TournamentRoutes::editMember);
    }

    /* ---------- tournaments ---------- */

    /** Params username, token. {status:[{status}], tournament_list:[rows]}; a wrong token gets status "0" alone. */
    static Object list(Req r) {
        JSONObject u = State.auth(r);
        JSONObject out = new JSONObject().put("status", new JSONArray().put(new JSONObject().put("status", u == null ? "0" : "1")));
        return u == null ? out : out.put("tournament_list", rows(u.getString("username")));
    }

    /**
     * Every tournament as the lists show it: {id, banner, gamename, name, hostby, entryfee, prizepool, status,
     * tournament_date, join_status ("yes" when the user is in one of its teams)}.
     */
    static JSONArray rows(String username) {
        JSONArray out = new JSONArray();
        for (Object o : State.list("tournaments")) {
            JSONObject t = (JSONObject) o;
            out.put(State.pick(t, "id", "banner", "gamename", "name", "hostby", "entryfee", "prizepool", "status")
                    .put("tournament_date", State.dateTime(t.getLong("date_at")))
                    .put("join_status", HomeRoutes.teamOf(t.get("id"), username) == null ? "no" : "yes"));
        }
        return out;
    }

    /**
     * Params username, token, tournament_id. {pages:[{name, url, refresh}], details:{name, entryfee, prizepool, status,
     * join_status, time_left (epoch ms when registration opens), is_private, is_full_squad_reg}}. An unknown
     * tournament gets no pages and empty details.
     */
    static Object details(Req r) {
        JSONObject u = State.auth(r);
        JSONObject t = State.find("tournaments", "id", r.p("tournament_id"));
        if (t == null) return new JSONObject().put("pages", new JSONArray()).put("details", new JSONObject());
        boolean joined = u != null && HomeRoutes.teamOf(t.get("id"), u.getString("username")) != null;
        return new JSONObject().put("pages", t.getJSONArray("pages"))
                .put("details", State.pick(t, "name", "entryfee", "prizepool", "status", "is_private", "is_full_squad_reg")
                        .put("join_status", joined ? "yes" : "no").put("time_left", t.getLong("registration_at")));
    }

    /** Param tournament_id. The tournament's overview tab (a web page). */
    static Object overviewPage(Req r) {
        JSONObject t = State.find("tournaments", "id", r.p("tournament_id"));
        if (t == null) return page("Tournament", "<p>No such tournament.</p>");
        return page(t.getString("name"), "<p>" + t.getString("overview") + "</p><p>Prize pool: ₹" + t.get("prizepool")
                + "<br>Entry fee: ₹" + t.get("entryfee") + "<br>Starts: " + State.dateTime(t.getLong("date_at")) + "</p>");
    }

    /** Param tournament_id. The tournament's schedule tab (a web page). */
    static Object schedulePage(Req r) {
        JSONObject t = State.find("tournaments", "id", r.p("tournament_id"));
        if (t == null) return page("Schedule", "<p>No such tournament.</p>");
        StringBuilder body = new StringBuilder("<ul>");
        for (Object o : t.getJSONArray("schedule")) {
            JSONObject s = (JSONObject) o;
            body.append("<li>").append(s.getString("match_name")).append(": ").append(State.dateTime(s.getLong("start_at")))
                    .append(", ").append(s.getString("match_map")).append(", ").append(s.getString("match_mode")).append("</li>");
        }
        return page("Schedule", body.append("</ul>").toString());
    }

    /** Param tournament_id. The tournament's rules tab (a web page). */
    static Object rulesPage(Req r) {
        JSONObject t = State.find("tournaments", "id", r.p("tournament_id"));
        if (t == null) return page("Rules", "<p>No such tournament.</p>");
        StringBuilder body = new StringBuilder("<ol>");
        for (Object rule : t.getJSONArray("rules")) body.append("<li>").append(rule).append("</li>");
        return page("Rules", body.append("</ol>").toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2>" + body + "</body></html>";
    }

    /**
     * Params match_id, username, token: a match's participants tab. {details:[{participants (its entries), spots,
     * squad_registration}], participants:[{game_userid..game_userid4, full_name, user_avatar}]}: one row per entry, or
     * in a squad match one per team as air-plane-2.php groups them, with the name and avatar of the user who
     * registered it. An unknown match gets empty lists.
     */
    static Object participants(Req r) {
        JSONObject m = State.find("matches", "id", r.p("match_id"));
        JSONObject out = new JSONObject().put("details", new JSONArray()).put("participants", new JSONArray());
        if (m == null) return out;
        List<JSONObject> entries = State.where("entries", "match_id", m.get("id"));
        out.getJSONArray("details").put(State.pick(m, "squad_registration")
                .put("participants", String.valueOf(entries.size())).put("spots", State.s(m.get("no_of_spot"))));
        JSONArray rows = new JSONArray();
        if (m.getString("squad_registration").equals("yes")) {
            rows = (JSONArray) MatchRoutes.squads(r);
        } else {
            for (JSONObject e : entries) rows.put(State.pick(e, "username").put("game_userid", e.getString("ign")));
        }
        for (Object o : rows) {
            JSONObject row = (JSONObject) o, user = State.user(row.getString("username"));
            out.getJSONArray("participants").put(State.pick(row, "game_userid", "game_userid2", "game_userid3", "game_userid4")
                    .put("full_name", user == null ? "" : user.getString("name"))
                    .put("user_avatar", user == null ? "" : user.getString("user_avatar")));
        }
        return out;
    }

    /* ---------- teams ---------- */

    /**
     * dal.php: multipart from the team sheets, a form from the join sheet. Params username, token, tournament_id,
     * role, ign (URL-encoded), cid, and
     * - role "leader": teamname (URL-encoded), accesscode, the file teamlogo, and for a whole squad ign2..ign4 and
     *   cid2..cid4: makes the team with the user as leader (the other players need no account), takes the entry fee:
     *   {status "1", msg, teamcode, share_content};
     * - role "member": team_code: adds the user to that team of the tournament: {status "1", msg, team_code}.
     * No logo, a wrong access code or team code, or a team name the tournament has: {status "2", msg}. Not signed in,
     * registration not open, already in a team, the tournament or the team full, too little balance: {status "0", msg}.
     */
    static Object enter(Req r) {
        JSONObject u = State.auth(r);
        JSONObject t = State.find("tournaments", "id", r.p("tournament_id"));
        if (u == null) return status("0", "Please sign in again.");
        if (t == null || !t.getString("status").equals("open")) return status("0", "Registration is not open for this tournament.");
        String username = u.getString("username");
        if (HomeRoutes.teamOf(t.get("id"), username) != null) return status("0", "You are already registered in this tournament.");
        List<JSONObject> teams = State.where("teams", "tournament_id", t.get("id"));

        if (r.p("role").equals("member")) {
            for (JSONObject team : teams) {
                if (!team.getString("team_code").equalsIgnoreCase(r.p("team_code"))) continue;
                if (team.getJSONArray("members").length() >= SQUAD) return status("0", "This team is full.");
                addMember(team, username, r.p("ign"), r.p("cid"));
                return status("1", "You joined " + decode(team.getString("team_name")) + ".").put("team_code", team.getString("team_code"));
            }
            return status("2", "No team of this tournament has this code.");
        }

        Req.Upload logo = r.upload("teamlogo");
        if (logo == null) return status("2", "Pick a team logo.");
        if (t.getString("is_private").equals("yes") && !t.getString("accesscode").equals(r.p("accesscode"))) {
            return status("2", "Wrong access code.");
        }
        if (nameTaken(t.get("id"), r.p("teamname"), null)) return status("2", "This team name is taken. Choose another.");
        if (teams.size() >= t.getInt("max_teams")) return status("0", "This tournament is full.");
        long fee = t.getLong("entryfee");
        if (State.balance(u) < fee) return status("0", "Your balance is too low for the entry fee of ₹" + fee + ".");
        long slot = 0;
        for (JSONObject team : teams) slot = Math.max(slot, State.num(team.getString("slot")));
        JSONObject team = State.add("teams", new JSONObject().put("tournament_id", t.getString("id")).put("team_name", r.p("teamname"))
                .put("team_logo", State.keep(logo)).put("leader", username)
                .put("status", "active").put("slot", String.valueOf(slot + 1)).put("qualified", "no").put("members", new JSONArray()));
        String letters = decode(r.p("teamname")).toUpperCase().replaceAll("[^A-Z]", "");
        team.put("team_code", (letters + "TEAM").substring(0, 4) + team.getString("id"));
        addMember(team, username, r.p("ign"), r.p("cid"));
        for (int i = 2; i <= SQUAD; i++) {
            if (r.has("ign" + i)) addMember(team, "", r.p("ign" + i), r.p("cid" + i));
        }
        if (fee > 0) State.credit(u, -fee, "Registered for " + t.getString("name"));
        return status("1", r.has("ign2") ? "Your team is registered." : "Team created. Share the team code with your players.")
                .put("teamcode", team.getString("team_code")).put("share_content", share(team, t));
    }

    /**
     * Params username, token, tournament_id. The user's team in the tournament: {team_details:{team_id, team_name,
     * team_logo, team_code, team_leader, edit_access ("yes" for the leader), member_count, tc_share_content,
     * team_status}, team_members:[{member_id, member_username, cid, member_avatar, can_edit ("yes" on the user's own
     * row, and on every row for the leader), ign}], matches:[{match_id, match_name, match_date, match_time, match_map,
     * match_mode, room_id, room_password, team_slot, status, qualified}] (the tournament's schedule)}. No team:
     * {status "0", msg}.
     */
    static Object team(Req r) {
        JSONObject u = State.auth(r);
        JSONObject t = State.find("tournaments", "id", r.p("tournament_id"));
        JSONObject team = u == null || t == null ? null : HomeRoutes.teamOf(t.get("id"), u.getString("username"));
        if (team == null) return status("0", "You have no team in this tournament.");
        String username = u.getString("username");
        boolean leader = team.getString("leader").equals(username);
        JSONArray members = new JSONArray();
        for (Object o : team.getJSONArray("members")) {
            JSONObject m = (JSONObject) o, user = State.user(m.getString("username"));
            members.put(State.pick(m, "member_id", "cid", "ign").put("member_username", m.getString("username"))
                    .put("member_avatar", user == null ? "" : user.getString("user_avatar"))
                    .put("can_edit", leader || m.getString("username").equals(username) ? "yes" : "no"));
        }
        JSONArray matches = new JSONArray();
        for (Object o : t.getJSONArray("schedule")) {
            JSONObject s = (JSONObject) o;
            matches.put(State.pick(s, "match_id", "match_name", "match_map", "match_mode", "room_id", "room_password", "status")
                    .put("match_date", State.date(s.getLong("start_at"))).put("match_time", State.time(s.getLong("start_at")))
                    .put("team_slot", team.getString("slot")).put("qualified", team.getString("qualified")));
        }
        JSONObject details = State.pick(team, "team_name", "team_logo", "team_code").put("team_id", team.getString("id"))
                .put("team_leader", team.getString("leader")).put("edit_access", leader ? "yes" : "no")
                .put("member_count", String.valueOf(members.length())).put("tc_share_content", share(team, t))
                .put("team_status", team.getString("status"));
        return new JSONObject().put("team_details", details).put("team_members", members).put("matches", matches);
    }

    /** Params username, token, tournament_id, team_id, member_id. The leader removes another player: {status "1", msg}; else {status "0", msg}. */
    static Object removeMember(Req r) {
        JSONObject team = ledTeam(r);
        if (team == null) return status("0", "Only the team leader can remove players.");
        JSONArray members = team.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getString("member_id").equals(r.p("member_id")) && !m.getString("username").equals(team.getString("leader"))) {
                members.remove(i);
                return status("1", decode(m.getString("ign")) + " was removed from the team.");
            }
        }
        return status("0", "This player is not in your team.");
    }

    /**
     * Params username, token, tournament_id, team_id. The leader deletes the team, which leaves the tournament, and
     * gets the entry fee back: {status "1", msg}; else {status "0", msg}.
     */
    static Object deleteTeam(Req r) {
        JSONObject team = ledTeam(r);
        if (team == null) return status("0", "Only the team leader can delete the team.");
        JSONObject t = State.find("tournaments", "id", team.get("tournament_id"));
        State.remove("teams", team);
        if (t.getLong("entryfee") > 0) State.credit(State.user(team.getString("leader")), t.getLong("entryfee"), "Refund: left " + t.getString("name"));
        return status("1", "Team deleted.");
    }

    /**
     * Params username, token, tournament_id, team_id, teamname (URL-encoded), and the file teamlogo for a new logo.
     * The leader renames the team and replaces its logo: {status "1", msg}; a name another team of the tournament
     * has: {status "2", msg}; else {status "0", msg}.
     */
    static Object editTeam(Req r) {
        JSONObject team = ledTeam(r);
        if (team == null) return status("0", "Only the team leader can edit the team.");
        if (nameTaken(team.get("tournament_id"), r.p("teamname"), team)) return status("2", "This team name is taken. Choose another.");
        team.put("team_name", r.p("teamname"));
        if (r.upload("teamlogo") != null) team.put("team_logo", State.keep(r.upload("teamlogo")));
        return status("1", "Team updated.");
    }

    /**
     * Params username, token, tournament_id, member_id, ign (URL-encoded), cid. The leader, or the player themself,
     * changes a player's game name and character id: {status "1", msg}; else {status "0", msg}.
     */
    static Object editMember(Req r) {
        JSONObject u = State.auth(r);
        JSONObject team = u == null ? null : HomeRoutes.teamOf(r.p("tournament_id"), u.getString("username"));
        for (Object o : team == null ? new JSONArray() : team.getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            String me = u.getString("username");
            if (m.getString("member_id").equals(r.p("member_id")) && (team.getString("leader").equals(me) || m.getString("username").equals(me))) {
                m.put("ign", r.p("ign")).put("cid", r.p("cid"));
                return status("1", "Player details updated.");
            }
        }
        return status("0", "You cannot edit this player.");
    }

    /* ---------- helpers ---------- */

    /** The team named by team_id, if it is in tournament_id and the signed-in user leads it; else null. */
    private static JSONObject ledTeam(Req r) {
        JSONObject u = State.auth(r);
        JSONObject team = State.find("teams", "id", r.p("team_id"));
        return u != null && team != null && team.getString("tournament_id").equals(r.p("tournament_id"))
                && team.getString("leader").equals(u.getString("username")) ? team : null;
    }

    /** Adds a player to the team, with a member_id one more than the largest of any team. */
    private static void addMember(JSONObject team, String username, String ign, String cid) {
        long max = 0;
        for (Object t : State.list("teams")) {
            for (Object m : ((JSONObject) t).getJSONArray("members")) max = Math.max(max, State.num(((JSONObject) m).getString("member_id")));
        }
        team.getJSONArray("members").put(new JSONObject().put("member_id", String.valueOf(max + 1)).put("username", username)
                .put("ign", ign).put("cid", cid));
    }

    /** Whether another team of the tournament has the name (decoded, any case). */
    private static boolean nameTaken(Object tournamentId, String name, JSONObject except) {
        for (JSONObject team : State.where("teams", "tournament_id", tournamentId)) {
            if (team != except && decode(team.getString("team_name")).equalsIgnoreCase(decode(name))) return true;
        }
        return false;
    }

    /** The text a team shares to invite its players (the setting team_share_content). */
    private static String share(JSONObject team, JSONObject t) {
        return State.setting(null, "team_share_content").replace("{team}", decode(team.getString("team_name")))
                .replace("{tournament}", t.getString("name")).replace("{code}", team.getString("team_code"));
    }

    private static String decode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return encoded;
        }
    }

    private static JSONObject status(String status, String msg) {
        return new JSONObject().put("status", status).put("msg", msg);
    }
}
