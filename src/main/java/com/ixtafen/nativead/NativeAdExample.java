package com.ixtafen.nativead;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * How a screen shows the ads of its slot: it loads the "main" slot, shows what arrives, best
 * first, and reports each show. Run it with
 * mvn -B -q test -Dtest=NativeAdManagerTest#exampleLoadsTheMainSlotInTestMode
 */
class NativeAdExample {
    /**
     * Returns the list the shown ads' packages are added to as they arrive.
     */
    static List<String> load(Activity activity) {
        // Ads are added as they arrive, so the list may still be empty when it is returned.
        final List<String> shown = new ArrayList<>();
        NativeAdManager.getInstance(activity).loadAds(activity, new AdLoadListener("main", false) {
            @Override
            void onAdsLoaded(List<AdConfig.AdItem> ads, AdConfig.AdSlotConfig slot) {
                for (AdConfig.AdItem ad : ads) {
                    AdLog.print("show " + ad.packageName + " (weight " + ad.weight + ")");
                    // Each ad is reported once, in the order listed, which is best first.
                    NativeAdManager.trackShow(ad);
                    shown.add(ad.packageName);
                }
            }
        }, true);
        return shown;
    }
}
