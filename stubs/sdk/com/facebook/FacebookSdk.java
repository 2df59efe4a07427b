/*
 * Stand-in for the Facebook SDK, which cannot be had here: initialising it does nothing.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
