/*
 * Login bridge for Facebook that also offers a logout call.
 */
package com.lormebex.sdk.bridge;

public interface FbLoginBridge extends LoginBridge {
    void logout();
}
