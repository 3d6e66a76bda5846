package standin;

import java.util.Map;

/** Wallet: orders, payments, withdrawal, transactions, rewards, scratch cards (issue 10). */
public class WalletRoutes {

    public static void register(Map<String, Handler> routes) {
    }
}
