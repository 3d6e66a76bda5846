package standin;

import java.util.Map;

/** Profile, password, OTP, earn offers, referrals, news, videos (issue 11). */
public class ProfileRoutes {

    public static void register(Map<String, Handler> routes) {
    }
}
