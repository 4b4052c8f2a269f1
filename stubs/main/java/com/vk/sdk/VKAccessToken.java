/*
 * Stand-in for the VK Android SDK's access token: the token and user id of the signed-in VK user.
 */
package com.vk.sdk;

public class VKAccessToken {
    static VKAccessToken current;

    public final String accessToken;
    public final String userId;

    VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    public boolean isExpired() {
        return false;
    }
}
