/*
 * There is no failure call, so a failed login goes unreported here.
 */
package view;

/**
 * 只关心登录成功的回调
 */
public interface LoginListener {
    void loginSucc();
}
