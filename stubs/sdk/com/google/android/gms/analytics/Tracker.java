/*
 * Stand-in for the Google Analytics Tracker: a hit is accepted and sent nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
