/*
 * Contract for a third-party login provider. init prepares it with an activity, login starts
 * sign-in from a fragment, and handleActivityResult passes returned activity results on.
 */
package com.lormebex.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public interface LoginBridge {
    void login (Fragment context, boolean showProgress);
    void init (Activity context);
    void interruptAutoLogin(boolean interrupt);
    void refreshContext (Activity context);
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
