// Stand-in for the IM SDK's TIMUser: the account that logs in.
package com.tencent;

public class TIMUser {
    private String accountType, appIdAt3rd, identifier;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAppIdAt3rd(String appIdAt3rd) {
        this.appIdAt3rd = appIdAt3rd;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
