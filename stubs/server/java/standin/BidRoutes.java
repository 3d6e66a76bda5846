package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bid and Win contests: the live and finished lists (asgard.php), one contest's details
 * (mjolnir.php), placing a bid (hammer.php) and the user's own bids (stormbreaker.php). A contest in the
 * seed's "bids" list has its fee, end and result times and "placed" bids [{username, bid, at_at}]. The
 * lowest bid that nobody else placed leads while the contest runs and wins once it has ended.
 */
public class BidRoutes {

    public static void register(Map<String, Handler> routes) {
        routes.put("asgard.php", BidRoutes::asgard);
        routes.put("mjolnir.php", BidRoutes::mjolnir);
        routes.put("hammer.php", BidRoutes::hammer);
        routes.put("stormbreaker.php", BidRoutes::stormbreaker);
    }

    /**
     * Params username, token, status ("upcoming" or "finished"). {status:[{status}], bids_list:[{id, title,
     * name, entry_fee, image_url, prize_image_url, prize_name, prize_value, time_left (end, epoch ms),
     * result_datetime, winner, win_bid}]}: the running contests, ending soonest first, or the ended ones,
     * latest first, with their winner's name and bid. An unknown user or a wrong token gets status "0".
     */
    static Object asgard(Req r) {
        JSONArray list = new JSONArray();
        JSONObject out = new JSONObject().put("bids_list", list);
        if (State.auth(r) == null) return out.put("status", new JSONArray().put(new JSONObject().put("status", "0")));
        boolean finished = r.p("status").equals("finished");
        long now = System.currentTimeMillis();
        List<JSONObject> bids = new ArrayList<>();
        for (Object o : State.list("bids")) {
            if ((((JSONObject) o).getLong("ends_at") <= now) == finished) bids.add((JSONObject) o);
        }
        bids.sort((a, b) -> Long.compare(a.getLong("ends_at"), b.getLong("ends_at")) * (finished ? -1 : 1));
        for (JSONObject b : bids) {
            JSONObject lead = leader(b);
            list.put(State.pick(b, "id", "title", "name", "entry_fee", "image_url", "prize_image_url", "prize_name", "prize_value")
                    .put("time_left", String.valueOf(b.getLong("ends_at")))
                    .put("result_datetime", State.dateTime(b.getLong("result_at")))
                    .put("winner", lead == null ? "" : name(lead)).put("win_bid", lead == null ? "" : lead.getString("bid")));
        }
        return out.put("status", new JSONArray().put(new JSONObject().put("status", "1")));
    }

    /**
     * Params bid_id, username, token. [{title, prize_name, image_url, entry_fee, result_datetime, time_left,
     * whoislead (the leader's or winner's name, "" when no bid leads), bid_rules, total_on_of_bid (bids
     * placed), total_bidders (users who bid)}]; [] for an unknown contest.
     */
    static Object mjolnir(Req r) {
        JSONObject b = State.find("bids", "id", r.p("bid_id"));
        JSONArray out = new JSONArray();
        if (b == null) return out;
        JSONObject lead = leader(b);
        Set<String> bidders = new HashSet<>();
        for (Object p : b.getJSONArray("placed")) bidders.add(((JSONObject) p).getString("username"));
        return out.put(State.pick(b, "title", "prize_name", "image_url", "entry_fee", "bid_rules")
                .put("result_datetime", State.dateTime(b.getLong("result_at")))
                .put("time_left", String.valueOf(b.getLong("ends_at")))
                .put("whoislead", lead == null ? "" : name(lead))
                .put("total_on_of_bid", String.valueOf(b.getJSONArray("placed").length()))
                .put("total_bidders", String.valueOf(bidders.size())));
    }

    /**
     * Params bid_id, username, token, bid (the value as typed, e.g. "12.5"). Takes the contest's fee from
     * the balance and records the bid: {status "1", msg, wallet (the new balance)}. Status "2" when the
     * balance is below the fee; "0" for a wrong token, an unknown or ended contest, or a bid that is not a
     * number above 0. wallet is always sent.
     */
    static Object hammer(Req r) {
        JSONObject u = State.auth(r);
        JSONObject out = new JSONObject().put("wallet", u == null ? "0" : String.valueOf(State.balance(u)));
        if (u == null) return out.put("status", "0").put("msg", "Invalid session. Sign in again.");
        JSONObject b = State.find("bids", "id", r.p("bid_id"));
        if (b == null) return out.put("status", "0").put("msg", "No such contest.");
        if (b.getLong("ends_at") <= System.currentTimeMillis()) return out.put("status", "0").put("msg", "This contest has ended.");
        if (value(r.p("bid")).signum() <= 0) return out.put("status", "0").put("msg", "Enter a valid bid value.");
        long fee = b.getLong("entry_fee");
        if (State.balance(u) < fee) return out.put("status", "2").put("msg", "Not enough PlayCoins. Add money to bid.");
        if (fee > 0) State.credit(u, -fee, "Bid in " + b.getString("title"));
        b.getJSONArray("placed").put(new JSONObject().put("username", u.getString("username")).put("bid", r.p("bid"))
                .put("at_at", System.currentTimeMillis()));
        return out.put("status", "1").put("wallet", String.valueOf(State.balance(u)))
                .put("msg", "Your bid of " + r.p("bid") + " is placed. " + fee + " PlayCoins paid, balance " + State.balance(u) + ".");
    }

    /**
     * Params bid_id, username, token. The user's bids on the contest, oldest first: {status "1", msg (one
     * line a bid: value and time), total_my_bids}; status "0" with a note when there are none, "2" for a
     * wrong token.
     */
    static Object stormbreaker(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return new JSONObject().put("status", "2").put("msg", "Invalid session. Sign in again.").put("total_my_bids", "0");
        JSONObject b = State.find("bids", "id", r.p("bid_id"));
        StringBuilder msg = new StringBuilder();
        int count = 0;
        for (Object o : b == null ? new JSONArray() : b.getJSONArray("placed")) {
            JSONObject p = (JSONObject) o;
            if (!p.getString("username").equals(u.getString("username"))) continue;
            msg.append(count == 0 ? "" : "\n").append(++count).append(". ").append(p.getString("bid"))
                    .append(" (").append(State.dateTime(p.getLong("at_at"))).append(")");
        }
        if (count == 0) msg.append("You have not placed a bid in this contest yet.");
        return new JSONObject().put("status", count == 0 ? "0" : "1").put("msg", msg.toString()).put("total_my_bids", String.valueOf(count));
    }

    /** The placed bid with the lowest value that no other bid has, or null. */
    static JSONObject leader(JSONObject contest) {
        JSONObject lead = null;
        JSONArray placed = contest.getJSONArray("placed");
        for (Object o : placed) {
            JSONObject p = (JSONObject) o;
            BigDecimal v = value(p.getString("bid"));
            int same = 0;
            for (Object q : placed) same += value(((JSONObject) q).getString("bid")).compareTo(v) == 0 ? 1 : 0;
            if (same == 1 && (lead == null || v.compareTo(value(lead.getString("bid"))) < 0)) lead = p;
        }
        return lead;
    }

    /** The bid as a number, 0 when it is not one. */
    static BigDecimal value(String bid) {
        try {
            return new BigDecimal(bid.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The display name of the user who placed the bid. */
    static String name(JSONObject placed) {
        JSONObject u = State.user(placed.getString("username"));
        return u == null ? placed.getString("username") : u.getString("name");
    }
}
