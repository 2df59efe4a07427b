/*
 * Stand-in for Facebook's AppInviteDialog. Facebook cannot be reached here, so the dialog can never show:
 * canShow() is false and show() only logs that the invite was not sent.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static boolean canShow() {
        return false;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.i("AppInviteDialog", "Facebook is not available: invite not sent");
    }
}
