/*
 * Enter and quit results for room and IM group, each with status id and success flag, plus member
 * id arrays.
 */
package view;

/**
 * 房间和 IM 群组进出的回调
 */
public interface LiveRoomListener {
    void enterRoomComplete(int id_status, boolean succ);

    void quiteRoomComplete(int id_status, boolean succ);

    void enterIMRoomComplete(int id_status, boolean succ);

    void quiteIMRoomComplete(int id_status, boolean succ);

    void memberQuiteLive(String[] ids);

    void memberJoinLive(String[] ids);

    void alreadyInLive(String[] ids);

    void enterRoomFiled(int id_status);
}
