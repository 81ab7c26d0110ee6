/*
 * Hands over a changed profile as the IM SDK's TIMUserProfile.
 */
package view;

import com.tencent.TIMUserProfile;

/**
 * 用户资料变更回调
 */
public interface ProfileUpdateListener {
    void updateProfileInfo(TIMUserProfile userProfile);
}
