/*
 * Login bridge for VK that adds nothing to LoginBridge.
 */
package com.lormebex.sdk.bridge;

public interface VkLoginBridge extends LoginBridge {
}
