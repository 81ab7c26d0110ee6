/*
 * Sets the logged-in user's IM nickname or picture through one shared callback, and hands the
 * returned profile to the listener after each success; failures are only logged.
 */
package live.ui;

import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.veldania.souyue.live.utils.SxbLog;

import view.ProfileUpdateListener;

/**
 * Sets the logged-in user's IM nickname and picture; the listener gets the profile after each
 * change.
 */
public class ProfileManager {
    private static final String TAG = ProfileManager.class.getSimpleName();
    /**
     * Built once in the constructor and reused by both setters.
     */
    private final TIMValueCallBack<TIMUserProfile> callBack;

    public ProfileManager(final ProfileUpdateListener listener) {
        callBack = new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
                // The listener hears nothing on failure.
                SxbLog.e(TAG, "profile not changed: " + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMUserProfile profile) {
                listener.updateProfileInfo(profile);
            }
        };
    }

    public void setNickName(String nickName) {
        // Each setter passes only its own value, with null for the other.
        TIMManager.getInstance().modifyProfile(nickName, null, callBack);
    }

    public void setUserImage(String url) {
        TIMManager.getInstance().modifyProfile(null, url, callBack);
    }
}
