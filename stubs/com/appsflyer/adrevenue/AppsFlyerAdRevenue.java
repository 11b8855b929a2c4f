/*
 * Stand-in for AppsFlyer's ad-revenue module (not served here): build and initialize only log.
 */
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

public class AppsFlyerAdRevenue {

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        Log.d("AppsFlyerAdRevenue", "initialize");
    }

    public static class Builder {

        public Builder(Application application) {
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue();
        }
    }
}
