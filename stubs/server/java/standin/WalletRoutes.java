package standin;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Wallet: orders, payments, withdrawal, transactions, rewards, scratch cards. */
public class WalletRoutes {

    public static void register(Map<String, Handler> routes) {
        routes.put("m249.php", WalletRoutes::paytmOrder);
        routes.put("flare-gun-2.php", WalletRoutes::paytmPaid);
        routes.put("flare-gun.php", WalletRoutes::instamojoPaid);
        routes.put("royalpass.php", WalletRoutes::withdraw);
        routes.put("uzi.php", WalletRoutes::transactions);
        routes.put("redemption.php", WalletRoutes::rewards);
        routes.put("royalpass-2.php", WalletRoutes::redeem);
        routes.put("mosin-nagant.php", WalletRoutes::redemptions);
        routes.put("cancel-mosin-nagant.php", WalletRoutes::cancelRedemption);
        routes.put("exp.php", WalletRoutes::scratchCards);
        routes.put("exp-update.php", WalletRoutes::scratchCard);
    }

    private static JSONObject answer(String status, String msg) {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    /**
     * Params username, token, amount. Opens a pending Paytm order for the amount and answers the
     * order's parameters for the payment page: CHECKSUMHASH, MID, ORDER_ID, INDUSTRY_TYPE_ID,
     * CHANNEL_ID, WEBSITE, CALLBACK_URL (the merchant's from the "paytm" setting). An unknown user or
     * an amount of 0 gets status "0", msg, and those keys empty.
     */
    static Object paytmOrder(Req r) {
        JSONObject u = State.auth(r);
        long amount = r.num("amount");
        if (u == null || amount <= 0) {
            return State.pick(new JSONObject(), "CHECKSUMHASH", "MID", "ORDER_ID", "INDUSTRY_TYPE_ID", "CHANNEL_ID", "WEBSITE", "CALLBACK_URL")
                    .put("status", "0").put("msg", u == null ? "Invalid user." : "Enter a valid amount.");
        }
        JSONObject order = State.add("orders", new JSONObject().put("username", u.getString("username"))
                .put("amount", amount).put("gateway", "paytm").put("status", "pending").put("at_at", System.currentTimeMillis()));
        order.put("order_id", "ORD" + order.getString("id"));
        JSONObject merchant = State.db.getJSONObject("settings").getJSONObject("paytm");
        return State.pick(merchant, "MID", "INDUSTRY_TYPE_ID", "CHANNEL_ID", "WEBSITE", "CALLBACK_URL")
                .put("ORDER_ID", order.getString("order_id"))
                .put("CHECKSUMHASH", State.md5(merchant.getString("MID") + "|" + order.getString("order_id") + "|" + amount));
    }

    /**
     * Params username, token, order_id: the app sends it once Paytm reported the order paid. A pending
     * order of this user is marked paid and its amount credited: status "1", msg, wallet (the new
     * balance). Anything else: status "0", msg.
     */
    static Object paytmPaid(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return answer("0", "Invalid user.");
        JSONObject order = State.find("orders", "order_id", r.p("order_id"));
        if (order == null || !order.getString("username").equals(u.getString("username"))) return answer("0", "No such order.");
        if (!order.getString("status").equals("pending")) return answer("0", "This order was already added.");
        order.put("status", "paid");
        long wallet = State.credit(u, order.getLong("amount"), "Added money");
        return answer("1", "₹" + order.getLong("amount") + " added to your wallet.").put("wallet", String.valueOf(wallet));
    }

    /**
     * Params username, token, order_id, payment_id, txt_id, token_key, amount: the app sends them once
     * Instamojo reported the payment done. A payment id not seen before credits the amount: status "1",
     * msg, wallet (the new balance). Anything else: status "0", msg.
     */
    static Object instamojoPaid(Req r) {
        JSONObject u = State.auth(r);
        long amount = r.num("amount");
        if (u == null) return answer("0", "Invalid user.");
        if (r.p("payment_id").isEmpty() || amount <= 0) return answer("0", "Payment details are missing.");
        if (State.find("payments", "payment_id", r.p("payment_id")) != null) return answer("0", "This payment was already added.");
        State.add("payments", new JSONObject().put("username", u.getString("username")).put("payment_id", r.p("payment_id"))
                .put("order_id", r.p("order_id")).put("txn_id", r.p("txt_id")).put("amount", amount).put("gateway", "instamojo"));
        long wallet = State.credit(u, amount, "Added money");
        return answer("1", "₹" + amount + " added to your wallet.").put("wallet", String.valueOf(wallet));
    }

    /**
     * Params username, token, amount, paytm_no. An amount from the "min_withdraw" setting up to the
     * balance is taken from the balance and a pending withdrawal to the number is recorded: status
     * "1", msg. Otherwise status "0" and msg. Both send balance (the balance now).
     */
    static Object withdraw(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return answer("0", "Invalid user.").put("balance", "0");
        long amount = r.num("amount"), min = State.num(State.setting(u, "min_withdraw"));
        JSONObject out;
        if (amount < min) {
            out = answer("0", "Minimum withdrawal amount is ₹ " + min + ".");
        } else if (amount > State.balance(u)) {
            out = answer("0", "Insufficient balance: you have ₹ " + State.balance(u) + ".");
        } else {
            State.credit(u, -amount, "Withdrawal to Paytm");
            State.add("withdrawals", new JSONObject().put("username", u.getString("username")).put("amount", amount)
                    .put("paytm_no", r.p("paytm_no")).put("status", "pending").put("at_at", System.currentTimeMillis()));
            out = answer("1", "Withdrawal of ₹ " + amount + " to " + r.p("paytm_no") + " requested. It reaches you within 24 hours.");
        }
        return out.put("balance", String.valueOf(State.balance(u)));
    }

    /** Params username, token. The user's transactions, newest first: [{amount, date, remark, txn_type}]. */
    static Object transactions(Req r) {
        JSONObject u = State.auth(r);
        JSONArray out = new JSONArray();
        if (u == null) return out;
        for (JSONObject t : newestFirst("transactions", u)) {
            out.put(State.pick(t, "amount", "remark", "txn_type").put("date", State.dateTime(t.getLong("at_at"))));
        }
        return out;
    }

    /** The user's entries of a list, newest ("at_at") first. */
    private static List<JSONObject> newestFirst(String list, JSONObject u) {
        List<JSONObject> l = State.where(list, "username", u.getString("username"));
        l.sort((a, b) -> Long.compare(b.getLong("at_at"), a.getLong("at_at")));
        return l;
    }

    /**
     * Params username, token. Every reward: [{reward_id, title, amount, coins, banner_url, reward_hint,
     * type, stock, value_type, show_stock}]; empty for an unknown user.
     */
    static Object rewards(Req r) {
        JSONArray out = new JSONArray();
        if (State.auth(r) == null) return out;
        for (Object o : State.list("rewards")) {
            out.put(State.pick((JSONObject) o, "reward_id", "title", "amount", "coins", "banner_url", "reward_hint", "type",
                    "stock", "value_type", "show_stock"));
        }
        return out;
    }

    /**
     * Params username, token, redemption_id (the reward's id), paytm_no (where to send it). A reward in
     * stock that the balance covers takes its coins, one from the stock, and records a pending
     * redemption: status "1", msg. Otherwise status "0", msg. Both send balance.
     */
    static Object redeem(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return answer("0", "Invalid user.").put("balance", "0");
        JSONObject reward = State.find("rewards", "reward_id", r.p("redemption_id"));
        JSONObject out;
        if (reward == null) {
            out = answer("0", "No such reward.");
        } else if (reward.getLong("stock") <= 0) {
            out = answer("0", reward.getString("title") + " is out of stock.");
        } else if (reward.getLong("coins") > State.balance(u)) {
            out = answer("0", "Insufficient PlayCoins: " + reward.getString("title") + " needs " + reward.getLong("coins") + ".");
        } else {
            reward.put("stock", reward.getLong("stock") - 1);
            State.credit(u, -reward.getLong("coins"), "Redeemed " + reward.getString("title"));
            State.add("redemptions", new JSONObject().put("username", u.getString("username")).put("reward_id", reward.getString("reward_id"))
                    .put("title", reward.getString("title")).put("amount", reward.getString("amount")).put("playcoins", reward.getLong("coins"))
                    .put("status", "pending").put("remark", "Being processed.").put("redeem_on", r.p("paytm_no"))
                    .put("at_at", System.currentTimeMillis()));
            out = answer("1", "Redeemed " + reward.getString("title") + ". It is processed within 48 working hours.");
        }
        return out.put("balance", String.valueOf(State.balance(u)));
    }

    /**
     * Params username, token. The user's redemptions, newest first: [{redeem_id, title, amount,
     * playcoins, status ("pending", "completed", "cancelled"), remark, redeem_on, date}].
     */
    static Object redemptions(Req r) {
        JSONObject u = State.auth(r);
        JSONArray out = new JSONArray();
        if (u == null) return out;
        for (JSONObject d : newestFirst("redemptions", u)) {
            out.put(State.pick(d, "title", "amount", "playcoins", "status", "remark", "redeem_on")
                    .put("redeem_id", d.getString("id")).put("date", State.dateTime(d.getLong("at_at"))));
        }
        return out;
    }

    /**
     * Params username, token, redeem_id. The user's pending redemption is cancelled, its coins refunded
     * and its reward back in stock: status "1", msg. One that is no longer pending: status "2", msg;
     * none of the user's: status "0", msg.
     */
    static Object cancelRedemption(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return answer("0", "Invalid user.");
        JSONObject d = State.find("redemptions", "id", r.p("redeem_id"));
        if (d == null || !d.getString("username").equals(u.getString("username"))) return answer("0", "No such redemption.");
        if (!d.getString("status").equals("pending")) return answer("2", "This request is " + d.getString("status") + " and can't be cancelled.");
        d.put("status", "cancelled").put("remark", "Cancelled by you; coins refunded.");
        JSONObject reward = State.find("rewards", "reward_id", d.getString("reward_id"));
        if (reward != null) reward.put("stock", reward.getLong("stock") + 1);
        State.credit(u, d.getLong("playcoins"), "Refund: " + d.getString("title"));
        return answer("1", "Request cancelled. " + d.getLong("playcoins") + " PlayCoins refunded.");
    }

    /**
     * Params username, token. {scratch_cards_status: [{status, msg, rewards_earned}], scratch_cards:
     * [{id, amount, issue_datetime, use_datetime, reason, status, card_image_url, reward_image_url,
     * can_scratch, match_id}]}, newest card first; rewards_earned is what the used cards gave. status
     * "0" with msg when the user has no cards (or is unknown).
     */
    static Object scratchCards(Req r) {
        JSONObject u = State.auth(r);
        JSONArray cards = new JSONArray();
        JSONObject status = answer("0", u == null ? "Invalid user." : "No rewards yet. Play matches to win scratch cards!");
        if (u != null) {
            List<JSONObject> mine = State.where("scratch_cards", "username", u.getString("username"));
            mine.sort((a, b) -> Long.compare(b.getLong("issued_at"), a.getLong("issued_at")));
            for (JSONObject c : mine) {
                cards.put(State.pick(c, "id", "amount", "reason", "status", "card_image_url", "reward_image_url", "can_scratch", "match_id")
                        .put("issue_datetime", State.dateTime(c.getLong("issued_at")))
                        .put("use_datetime", c.has("used_at") ? State.dateTime(c.getLong("used_at")) : ""));
            }
            if (!mine.isEmpty()) status = answer("1", "").put("rewards_earned", String.valueOf(rewardsEarned(u)));
        }
        return new JSONObject().put("scratch_cards_status", new JSONArray().put(status)).put("scratch_cards", cards);
    }

    private static long rewardsEarned(JSONObject u) {
        long sum = 0;
        for (JSONObject c : State.where("scratch_cards", "username", u.getString("username"))) {
            if (c.getString("status").equals("used")) sum += c.getLong("amount");
        }
        return sum;
    }

    /**
     * Params username, token, scratch_id, scratch_status ("used"). The user's unused card that can be
     * scratched becomes used and its amount is credited: status "1", msg, balance, reward_balance (what
     * the used cards gave). Otherwise status "0", msg.
     */
    static Object scratchCard(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return answer("0", "Invalid user.");
        JSONObject c = State.find("scratch_cards", "id", r.p("scratch_id"));
        if (c == null || !c.getString("username").equals(u.getString("username"))) return answer("0", "No such scratch card.");
        if (!r.p("scratch_status").equals("used") || !c.getString("status").equals("unused") || !c.getString("can_scratch").equals("yes")) {
            return answer("0", "This card can't be scratched.");
        }
        c.put("status", "used").put("used_at", System.currentTimeMillis());
        long amount = c.getLong("amount");
        if (amount > 0) State.credit(u, amount, "Scratch card: " + c.getString("reason"));
        return answer("1", amount > 0 ? "You won ₹" + amount + "!" : "Better luck next time!")
                .put("balance", String.valueOf(State.balance(u))).put("reward_balance", String.valueOf(rewardsEarned(u)));
    }
}
