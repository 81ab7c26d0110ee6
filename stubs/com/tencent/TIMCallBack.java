// Stand-in for the IM SDK's TIMCallBack: the outcome of an IM call without a value.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
