// Stand-in for the host app's billing service (the viewer's coin wallet and its pay screen):
// balances kept in memory per user id. Unpaid: every balance is 0 until a test's own call sets it.
package billing;

import java.util.HashMap;
import java.util.Map;

public final class Wallet {
    /** The pay screen's action; it answers RESULT_OK once coins were bought. */
    public static final String ACTION_PAY = "com.veldania.souyue.action.PAY";
    private static final Map<String, Long> balances = new HashMap<>();

    private Wallet() {
    }

    public static synchronized long getBalance(String userId) {
        Long coins = balances.get(userId);
        return coins == null ? 0 : coins;
    }

    public static synchronized void setBalance(String userId, long coins) {
        balances.put(userId, coins);
    }

    /** Takes coins from the balance; false, taking nothing, when the balance is short. */
    public static synchronized boolean pay(String userId, long coins) {
        long balance = getBalance(userId);
        if (balance < coins) {
            return false;
        }
        balances.put(userId, balance - coins);
        return true;
    }
}
