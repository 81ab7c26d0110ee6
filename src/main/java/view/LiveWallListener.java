/*
 * Two outcomes of IM login, neither carrying any detail.
 */
package view;

/**
 * IM 登录结果回调
 */
public interface LiveWallListener {
    void loginSucc();

    void loginFail();
}
