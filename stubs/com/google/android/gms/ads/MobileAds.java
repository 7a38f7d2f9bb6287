// Stand-in for the ads SDK's entry point (an ad service, which fetches no ads here): there is
// nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here, unlike the ads SDK, which starts itself.
     */
    public static void initialize(Context context, String appId) {
    }
}
