// Stand-in for the ADAL user info of an authentication result.
package com.microsoft.aad.adal;

public class UserInfo {

    private final String displayableId;

    public UserInfo(String displayableId) {
        this.displayableId = displayableId;
    }

    public String getDisplayableId() {
        return displayableId;
    }
}
