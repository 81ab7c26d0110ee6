/*
 * Asks the screen to show one member's sender card.
 */
package view;

import com.veldania.souyue.live.model.MemberInfo;

/**
 * 成员列表和成员管理的界面回调
 */
public interface LiveAdminListener {
    void showSenderInfoCard(MemberInfo memberInfo);
}
