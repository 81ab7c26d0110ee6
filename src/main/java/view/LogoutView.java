package view;

/**
 * 登出界面：ImLoginManager 以它区分登出用的构造，不回调任何方法
 */
public interface LogoutView {
}
