/*
 * Each call only pushes data to the screen; none returns anything to the presenter.
 */
package view;

import com.veldania.souyue.live.model.SynchronizeInfo;

/**
 * 会议直播界面：ChatListPresenter 把人数、同步信息和后台强制结束交给它
 */
public interface LiveMessageView {
    /** 当前观看人数 */
    void doMemberIn(int memberCount);

    void synchronizeInfo(SynchronizeInfo synchronizeInfo);

    /** 0 后台暂停，1 后台结束 */
    void forceEndLive(int code);
}
