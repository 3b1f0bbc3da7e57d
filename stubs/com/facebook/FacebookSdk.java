// Stand-in for the Facebook SDK: set-up. Automatic event and advertiser id collection are the real SDK's; nothing is
// collected here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    static String applicationId;

    public static void sdkInitialize(Context context) {
        // The id here is the package name; the Facebook SDK reads it from the manifest.
        applicationId = context.getPackageName();
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    }
}
