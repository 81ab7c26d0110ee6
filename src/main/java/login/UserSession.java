package login;

import com.veldania.souyue.utils.AccountHolder;

/**
 * Stand-in for the host app's sign-in service: an account is set on it as signed in, with no
 * password check; signing out clears it.
 */
public final class UserSession {

    /**
     * Static state only, so it starts false in each new process and no sign-in survives a restart.
     */
    private static boolean loggedIn = false;

    private UserSession() {
    }

    /**
     * No password or server check; the token comes from the id, so user 20001 gets token-20001.
     */
    public static void login(String userId, String nickname, String userImage) {
        AccountHolder.getInstance().setAccount(userId, nickname, userImage, "token-" + userId);
        loggedIn = true;
    }

    public static void logout() {
        // Overwrites the account with empty strings instead of removing it.
        AccountHolder.getInstance().setAccount("", "", "", "");
        loggedIn = false;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }
}
