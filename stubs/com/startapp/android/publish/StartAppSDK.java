// Stand-in for the ad SDK's entry point: the real service is not available here. It shows no ads.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
