package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Me tab's summary (police-vest.php), the profile form (crossbow.php), the password (p92.php),
 * the mobile number's OTP (zombie.php), earn offers (uc.php), referrals (painkiller.php), news
 * (khabar.php), videos and guides (videos.php) and the static pages (support.php, legal pages, how-to guides).
 */
public class ProfileRoutes {

    /** The OTP each user was last sent, with the number it was sent to: username -> {otp, mobile}. */
    private static final Map<String, String[]> otps = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void register(Map<String, Handler> routes) {
        routes.put("police-vest.php", ProfileRoutes::summary);
        routes.put("crossbow.php", ProfileRoutes::updateProfile);
        routes.put("p92.php", ProfileRoutes::changePassword);
        routes.put("zombie.php", ProfileRoutes::otp);
        routes.put("uc.php", ProfileRoutes::offers);
        routes.put("painkiller.php", ProfileRoutes::referrals);
        routes.put("khabar.php", ProfileRoutes::news);
        routes.put("videos.php", ProfileRoutes::videos);
        // The seed's static pages: support, the legal pages and the how-to guides the app links to.
        for (String page : State.db.getJSONObject("pages").keySet()) routes.put(page, ProfileRoutes::page);
    }

    /**
     * Params username, token. {balance, matches_played, totalkills, amount_won, share_content}: the
     * wallet, the user's stats and the share text with the user's referral code. A wrong token gets
     * status "0" and msg.
     */
    static Object summary(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return refused();
        JSONObject stats = u.getJSONObject("stats");
        return new JSONObject().put("balance", String.valueOf(State.balance(u)))
                .put("matches_played", State.s(stats.opt("matches_played"))).put("totalkills", State.s(stats.opt("total_kills")))
                .put("amount_won", State.s(stats.opt("amount_won")))
                .put("share_content", State.setting(u, "share_content").replace("{code}", State.s(u.opt("referral_code"))));
    }

    /**
     * Params username, token, fname, lname, mobile, gender, dob. Stores them (a changed number is no
     * longer verified); {status "1", msg}, or status "0" and msg for a wrong token.
     */
    static Object updateProfile(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return refused();
        if (!r.p("mobile").equals(u.getString("mnumber"))) u.put("isVerified", "no");
        u.put("fname", r.p("fname")).put("lname", r.p("lname")).put("name", r.p("fname") + " " + r.p("lname"))
                .put("mnumber", r.p("mobile")).put("gender", r.p("gender")).put("dob", r.p("dob"));
        return new JSONObject().put("status", "1").put("msg", "Profile updated successfully.");
    }

    /**
     * Params username, token (md5 of the old password), new_password (md5 of the new one). Makes the
     * new hash the user's password, and so the user's token; {status, msg}.
     */
    static Object changePassword(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return refused();
        u.put("password_md5", r.p("new_password"));
        return new JSONObject().put("status", "1").put("msg", "Password changed successfully.");
    }

    /**
     * Params username, token, action, mobile_no, otp. "old_user_send_otp" sends a new OTP to a
     * 10-digit mobile_no; "resend_otp" sends a new one to the same number by call; "old_user_verify_otp"
     * checks otp against the last one sent and, when it matches, stores that number as the user's,
     * verified. The OTP goes out as an SMS gateway would: a line "OTP for <user>: <otp>" in the
     * stand-in's log. {status, message}.
     */
    static Object otp(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return answer("0", "Invalid session. Please sign in again.");
        String username = u.getString("username");
        String[] sent = otps.get(username);
        switch (r.p("action")) {
            case "old_user_send_otp":
                if (!r.p("mobile_no").matches("\\d{10}")) return answer("0", "Enter a valid 10 digit mobile number.");
                sent = new String[]{null, r.p("mobile_no")};
                break;
            case "resend_otp":
                if (sent == null) return answer("0", "Request an OTP first.");
                break;
            case "old_user_verify_otp":
                if (sent == null || !sent[0].equals(r.p("otp"))) return answer("0", "Incorrect OTP. Please try again.");
                otps.remove(username);
                u.put("mnumber", sent[1]).put("isVerified", "yes");
                return answer("1", "Mobile number verified successfully.");
            default:
                return answer("0", "Unknown action.");
        }
        sent[0] = String.valueOf(100000 + random.nextInt(900000));
        otps.put(username, sent);
        System.out.println("OTP for " + username + ": " + sent[0]);
        return answer("1", r.p("action").equals("resend_otp") ? "You will get a call with your OTP shortly." : "OTP sent to " + sent[1] + ".");
    }

    /**
     * Params username, token. The offers, each {type, banner_url, offer_url, activity_class,
     * notification_status}, the last being the user's number of notifications ("0" for an unknown user).
     */
    static Object offers(Req r) {
        JSONObject u = State.auth(r);
        String count = u == null ? "0" : String.valueOf(State.notifications(u.getString("username")).size());
        JSONArray out = new JSONArray();
        for (Object o : State.list("offers")) {
            out.put(State.pick((JSONObject) o, "type", "banner_url", "offer_url", "activity_class").put("notification_status", count));
        }
        return out;
    }

    /**
     * Params username, token. {totalreferral, totalearning, msg, list: [{referraldate, referral,
     * referralstatus}]}, newest first; a wrong token gets status "0" and msg.
     */
    static Object referrals(Req r) {
        JSONObject u = State.auth(r);
        if (u == null) return refused();
        List<JSONObject> referrals = newestFirst(u.getJSONArray("referrals"), "joined_at");
        JSONArray list = new JSONArray();
        long earning = 0;
        for (JSONObject ref : referrals) {
            earning += ref.getLong("earning");
            list.put(State.pick(ref, "referral", "referralstatus").put("referraldate", State.date(ref.getLong("joined_at"))));
        }
        String code = State.s(u.opt("referral_code"));
        return new JSONObject().put("totalreferral", String.valueOf(referrals.size())).put("totalearning", String.valueOf(earning))
                .put("msg", referrals.isEmpty() ? "No referrals yet. Share your code " + code + " with your friends." : "Your referral code: " + code)
                .put("list", list);
    }

    /**
     * No params (a GET). The news posts, newest first: [{link, title:{rendered}, better_featured_image:{source_url}}];
     * better_featured_image is null for a post without an image.
     */
    static Object news(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject post : newestFirst(State.list("news"), "at_at")) {
            out.put(new JSONObject().put("link", post.getString("link")).put("title", new JSONObject().put("rendered", post.getString("title")))
                    .put("better_featured_image", post.has("image") ? new JSONObject().put("source_url", post.getString("image")) : JSONObject.NULL));
        }
        return out;
    }

    /**
     * Param name (query: "normal" or "guides"). The playlist of that category in YouTube's
     * playlistItems shape: {items: [{snippet: {title, thumbnails: {standard: {url}}, resourceId: {videoId}}}]};
     * an unknown category has no items.
     */
    static Object videos(Req r) {
        JSONObject playlists = State.db.getJSONObject("videos");
        JSONArray items = new JSONArray();
        if (playlists.has(r.p("name"))) {
            for (Object o : playlists.getJSONArray(r.p("name"))) {
                JSONObject v = (JSONObject) o;
                items.put(new JSONObject().put("snippet", new JSONObject().put("title", v.getString("title"))
                        .put("thumbnails", new JSONObject().put("standard", new JSONObject().put("url", v.getString("thumb"))))
                        .put("resourceId", new JSONObject().put("videoId", v.getString("video_id")))));
            }
        }
        return new JSONObject().put("items", items);
    }

    /** A static page (customer support, legal pages, how-to guides): plain HTML from the seed's "pages". */
    static Object page(Req r) {
        JSONObject page = State.db.getJSONObject("pages").getJSONObject(r.file);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(page.getString("title")).append("</title></head><body><h1>").append(page.getString("title")).append("</h1>");
        for (Object line : page.getJSONArray("text")) html.append("<p>").append(line).append("</p>");
        return html.append("</body></html>").toString();
    }

    private static List<JSONObject> newestFirst(JSONArray items, String timeKey) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : items) out.add((JSONObject) o);
        out.sort((a, b) -> Long.compare(b.getLong(timeKey), a.getLong(timeKey)));
        return out;
    }

    private static JSONObject answer(String status, String message) {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static JSONObject refused() {
        return new JSONObject().put("status", "0").put("msg", "Invalid session. Please sign in again.");
    }
}
