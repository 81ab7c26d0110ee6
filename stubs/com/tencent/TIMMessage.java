// Stand-in for the IM SDK's TIMMessage: a group message carrying one custom data string; the
// IM fills in the sender and the group when it sends or delivers it.
package com.tencent;

public class TIMMessage {
    String sender, groupId;
    private String customData;

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getCustomData() {
        return customData;
    }

    public String getSender() {
        return sender;
    }

    public String getGroupId() {
        return groupId;
    }
}
