// Stand-in for the IM SDK's TIMUserProfile: the logged-in user's nickname and face URL.
package com.tencent;

public class TIMUserProfile {
    String identifier, nickName, faceUrl;

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
