package view;

/**
 * 直播 tab 页面：PublishLiveController.setSignView 持有它，不回调任何方法
 */
public interface LiveChangeListener {
}
