/*
 * Robolectric tests for NativeAdManager: choosing ads for a slot, offline delivery, area-scoped
 * tracking parameters and the example loader. Its instance, area id and per-area map are static
 * and outlive each test's Application. setUp resets them by reflection along with
 * LocalBroadcastManager, then installs a stub remote config serving ADS, a tracker recording "key
 * material area" lines, and com.installed as an installed package. Recorder listens on slot "main"
 * and stores the package names of each delivered batch.
 */
package com.ixtafen.nativead;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtafen.colorfit.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {
    private static final String ADS = "{\"slots\": {\"main\": {\"normal\": {\"count\": 2}, \"popup\": {\"count\": 1}}},"
            + " \"ads\": ["
            + ad("com.a", 10, true, "", "asset:///a.png") + ","
            + ad("com.b", 50, false, "\"us\"", "https://example.invalid/b.png") + ","
            + ad("com.c", 30, true, "\"fr\"", "asset:///c.png") + ","
            + ad("com.installed", 90, true, "", "asset:///i.png") + ","
            + ad("com.e", 20, false, "", "asset:///e.png") + "]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, String> config = new HashMap<>();
    private final List<String> tracked = new ArrayList<>();

    private static String ad(String pkg, int weight, boolean popup, String countries, String image) {
        // countries is spliced into the brackets as-is, so "" gives an empty list and "\"us\""
        // gives ["us"].
        return "{\"ad_id\": \"" + pkg + "\", \"material_id\": \"m-" + pkg + "\", \"package\": \"" + pkg
                + "\", \"image\": \"" + image + "\", \"weight\": " + weight + ", \"popup\": " + popup
                + ", \"countries\": [" + countries + "]}";
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = NativeAdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLocalBroadcasts();
        setStatic("instance", null);
        setStatic("areaId", "");
        setStatic("materialAreas", new java.util.concurrent.ConcurrentHashMap<>());
        NativeAdManager.extraParams.clear();
        // Each tracked event becomes "key materialId areaId", which lets a test compare the whole
        // history as one string.
        NativeAdManager.tracker = (key, data) -> tracked.add(key + " " + data.get("ad_material_id") + " " + data.get("area_id"));
        config.put("native_switch", "1");
        config.put("native_ads", ADS);
        // Unknown keys answer "" rather than null.
        NativeAdManager.remoteConfig = key -> config.containsKey(key) ? config.get(key) : "";
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        // The package manager now reports com.installed, which is how that ad gets filtered out.
        shadowOf(app.getPackageManager()).installPackage(installed);
    }

    private static class Recorder extends AdLoadListener {
        final List<List<String>> deliveries = new ArrayList<>();

        Recorder(boolean popup) {
            super("main", popup);
        }

        @Override
        void onAdsLoaded(List<AdConfig.AdItem> ads, AdConfig.AdSlotConfig slot) {
            List<String> packages = new ArrayList<>();
            for (AdConfig.AdItem ad : ads) {
                packages.add(ad.packageName);
            }
            deliveries.add(packages);
        }
    }

    private static List<String> packages(List<AdConfig.AdItem> ads) {
        List<String> packages = new ArrayList<>();
        for (AdConfig.AdItem ad : ads) {
            packages.add(ad.packageName);
        }
        return packages;
    }

    @Test
    public void loadAdsFiltersSortsAndSplitsAtTheSlotCount() {
        NativeAdManager manager = NativeAdManager.getInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Trace: com.installed and com.c are dropped. com.e (20), com.a (10) and com.b (now 0)
        // sort by weight, and the count of 2 splits them into [com.e, com.a] delivered and [com.b]
        // kept back.
        manager.resetWeight("com.b");
        Recorder normal = new Recorder(false);
        Recorder popup = new Recorder(true);

        manager.loadAds(activity, normal, true);
        manager.loadAds(activity, popup, true);
        // Delivery can finish on the looper, so the assertions wait for settle().
        TestSupport.settle();

        // com.installed is installed, com.c is for France only, com.b's stored weight is 0
        assertEquals("[[com.e, com.a]]", normal.deliveries.toString());
        assertEquals("[com.b]", packages(manager.adsByAdapter.get(normal)).toString());
        // The popup listener sees only popup ads. com.a is the single one left, matching the popup
        // count of 1.
        assertEquals("[[com.a]]", popup.deliveries.toString());
    }

    @Test
    public void offlineDeliversCachedImagesOnlyAndAllOnReconnect() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the manager treat remote images as unavailable.
        shadowOf(cm).setActiveNetworkInfo(null);
        NativeAdManager manager = NativeAdManager.getInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder normal = new Recorder(false);

        manager.loadAds(activity, normal, true);
        // Here com.b keeps its weight of 50, so the top two are com.b and com.e. Offline, only
        // com.e's bundled image can be shown, and nothing is held back.
        assertEquals("[[com.e]]", normal.deliveries.toString());
        assertEquals("[]", packages(manager.adsByAdapter.get(normal)).toString());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast makes the manager deliver again. The second batch then
        // carries both chosen ads.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        TestSupport.settle();
        assertEquals("[[com.e], [com.b, com.e]]", normal.deliveries.toString());
    }

    @Test
    public void anAreaChangeDropsTheOldAreasValues() {
        NativeAdManager.putParam("area_id", "home");
        NativeAdManager.putParam("from", "home");
        NativeAdManager.putParam("slot", "top");
        // Switching area_id removes "from" but keeps "slot". The test pins exactly these two
        // outcomes.
        NativeAdManager.putParam("area_id", "gallery");

        assertEquals("gallery", NativeAdManager.extraParams.get("area_id"));
        assertEquals("top", NativeAdManager.extraParams.get("slot"));
        assertFalse(NativeAdManager.extraParams.containsKey("from"));
    }

    @Test
    public void aShowIsTrackedOncePerArea() {
        AdInfo info = new AdInfo();
        info.materialId = "m1";
        NativeAdManager.putParam("area_id", "home");
        NativeAdManager.trackShow(info);
        // A repeat show of the same material in the same area is not tracked again; the new area
        // tracks it once more.
        NativeAdManager.trackShow(info);
        NativeAdManager.putParam("area_id", "gallery");
        NativeAdManager.trackShow(info);

        assertEquals("[ad_show m1 home, ad_show m1 gallery]", tracked.toString());
    }

    @Test
    public void exampleLoadsTheMainSlotInTestMode() throws Exception {
        // Uses the real remote config holder and sets the app's native.ad.test meta-data before
        // the example loads. The example's two shown ads each produce one tracked event.
        NativeAdManager.remoteConfig = RemoteConfigHolder.instance;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("native.ad.test", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<String> shown = NativeAdExample.load(activity);
        TestSupport.settle();
        assertEquals("[com.example.puzzle, com.example.music]", shown.toString());
        assertEquals(2, tracked.size());
    }
}
