package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Analytics' campaign tracking receiver, which is not served: it takes the
 * intent and tracks nothing.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    /**
     * Does nothing with the intent, unlike the library's receiver, which passes the install
     * referrer on to Google Analytics campaign tracking.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
