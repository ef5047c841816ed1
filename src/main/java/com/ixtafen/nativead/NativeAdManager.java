/*
 * Shows native ads on Android screens and does the work around them: it picks which ad items each
 * listener gets, caches ad images on disk, and records show and click events. One instance is
 * built lazily by getInstance. Its constructor loads stored state, registers app callbacks and
 * starts a remote config fetch. loadAds either delivers filtered ads at once or parks the listener
 * under its Activity class name. Resume events, the config-fetched broadcast and network changes
 * then replay that parked work. The maps below are keyed by Activity class name and are read and
 * written on lifecycle callbacks, receivers and main-thread posts.
 */
package com.ixtafen.nativead;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import core.EventTracker;
import core.RemoteConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A NativeAdManager to do some common jobs of NativeAd.
 *
 */
class NativeAdManager {
    /**
     * Debounce window for connectivity broadcasts: a later broadcast inside this time cancels the
     * earlier scheduled onNetworkChanged check.
     */
    private static long RECONNECT_DELAY_MS = 1000;

    /**
     * Written only under the class lock in getInstance; volatile lets the unlocked first null
     * check see a fully built instance.
     */
    private static volatile NativeAdManager instance;
    static EventTracker tracker;
    static RemoteConfig remoteConfig = RemoteConfigHolder.instance;
    /**
     * Extra event parameters; trackEvent only copies the "area_id" entry from here into each
     * event.
     */
    static Map<String, Object> extraParams = new HashMap<>();
    static String appId = "";
    static String appVersionName = "x.x.x";

    static String abTest = "";

    /**
     * Area last set through putParam with key "area_id"; trackShow uses it to drop repeat show
     * events.
     */
    private static String areaId = "";
    /**
     * Material id mapped to the area it was first shown in. Entries are added once and never
     * updated.
     */
    private static Map<String, String> materialAreas = new ConcurrentHashMap<>();
    /**
     * 32 * 1024 * 1024 = 33,554,432 bytes; initImageCache prunes the cache when the files on disk
     * add up to more than this.
     */
    private static long maxImageCacheBytes = 32 * 1024 * 1024;

    private File imageCacheDir;
    private ExecutorService imageExecutor;
    private boolean uploadStats;  // 是否进行数据回传
    private TaskExecutor taskExecutor;
    private ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    private Set<String> downloadedKeys = Collections.synchronizedSet(new HashSet<String>());
    private boolean networkConnected;
    /**
     * Message what == 1 carries a downloaded image URL; every listener of every Activity gets
     * onImageLoaded(url) on the main thread so it can rebind its views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String url = (String) msg.obj;
                    for (Set<AdLoadListener> adapters : listenersByActivity.values()) {
                        for (AdLoadListener listener : adapters) {
                            listener.onImageLoaded(url);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs on each connectivity broadcast while the app is in the foreground. Three broadcasts in
     * 500 ms lead to one onNetworkChanged call, about 1000 ms after the last one, with the state
     * read by that last broadcast. Stats upload starts at once when connected and does not wait
     * for the debounce.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean networkConnected = AdUtils.isNetworkConnected(context);
            if (pendingCheckTask != null) {
                mainHandler.removeCallbacks(pendingCheckTask);
                pendingCheckTask = null;
            }
            pendingCheckTask = new Runnable() {
                @Override
                public void run() {
                    onNetworkChanged(networkConnected);
                    pendingCheckTask = null;
                }
            };
            mainHandler.postDelayed(pendingCheckTask, RECONNECT_DELAY_MS);

            if (networkConnected) {
                StatsUploader.upload(context);
            }
        }
    };

    /**
     * weightPrefs maps package name to a stored weight. downloadPrefs holds hashKey(url) entries
     * for images that finished downloading.
     */
    private SharedPreferences weightPrefs;
    private SharedPreferences downloadPrefs;
    /**
     * True while the connectivity receiver must be registered on the next resume; it starts true
     * and is set again when the UI is hidden.
     */
    private boolean receiverPending = true;
    private boolean receiverRegistered = false;
    /**
     * Ad-delivery runnables per Activity name that were queued while offline; onNetworkChanged
     * posts them once the connection returns.
     */
    private Map<String, Set<Runnable>> pendingUiTasks = new HashMap<>();
    private Runnable pendingCheckTask;
    private Map<String, Set<AdLoadListener>> listenersByActivity = new HashMap<>();
    private Map<String, Set<AdLoadListener>> pendingAdapters = new HashMap<>();  // 激活页面后再应用的广告配置
    private String pendingActivityName;  // 上次尝试启动广告Activity是哪个
    private AdLoadListener pendingListener;  // 激活页面后再应用的广告监听器
    /**
     * Per listener: the items cut off beyond the slot count (adsByAdapter) and an index that
     * starts at 0 on each load (adIndexByAdapter). Entries are dropped when the listener's
     * Activity is destroyed.
     */
    Map<AdLoadListener, List<AdConfig.AdItem>> adsByAdapter = new HashMap<>();
    Map<AdLoadListener, Integer> adIndexByAdapter = new HashMap<>();

    private String currentActivityName;
    private Activity currentActivity;
    /**
     * Shared decode options; inSampleSize is set to 2 on screens narrower than 600 px.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    // 以下为预下载用变量
    private Set<String> queuedUrls = new HashSet<>();

    AdPreloader preloader;
    boolean testMode;

    /**
     * The order of steps matters. initImageCache creates taskExecutor, which the remote config
     * fetch at the end is given. downloadedKeys is filled from downloadPrefs before any
     * isImageCached call.
     */
    private NativeAdManager(final Context context) {
        initTracker();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        weightPrefs = context.getSharedPreferences(".ad_weight", Context.MODE_PRIVATE);
        downloadPrefs = context.getSharedPreferences(".ad_download", Context.MODE_PRIVATE);
        // These keys are hashKey values rather than URLs, so downloadedKeys ends up holding both
        // hashed keys and raw URLs (added by markDownloaded); isImageCached checks both forms.
        Map<String, ?> map = downloadPrefs.getAll();
        if (map != null) {
            for (String key : map.keySet()) {
                downloadedKeys.add(key);
            }
        }
        preloader = new AdPreloader(context);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // inSampleSize 2 halves width and height, so a decoded image uses a quarter of the pixels.
        if (dm.widthPixels < 600) {
            decodeOptions.inSampleSize = 2;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            // Test mode comes from the manifest meta-data flag "native.ad.test". If reading it
            // throws, the catch leaves testMode false.
            if (bundle.containsKey("native.ad.test")) {
                testMode = bundle.getBoolean("native.ad.test");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // uploadStats is false in test mode and true only when the remote "upload_stats" value is
        // "1"; otherwise it keeps its default of false.
        if (testMode) {
            uploadStats = false;
        } else if ("1".equals(remoteConfig.getString("upload_stats"))) {
            uploadStats = true;
        }

        initImageCache(context);
        final Application app = (Application) context.getApplicationContext();
        networkConnected = AdUtils.isNetworkConnected(app);
        app.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // Background entry: the receiver is unregistered and receiverPending is set, so
                // the next onActivityResumed registers it again. Pending preloader stats are
                // uploaded on downloadExecutor, but only if allowed and the last known state is
                // connected.
                if (level == TRIM_MEMORY_UI_HIDDEN) {// 表示应用退入后台，此时应该解除对应用级监听器的注册
                    receiverPending = true;
                    if (receiverRegistered) {
                        try {
                            app.unregisterReceiver(connectivityReceiver);
                            receiverRegistered = false;
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }

                    if (uploadStats && networkConnected) {
                        downloadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                preloader.upload();
                            }
                        });
                    }
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {

            }
        });
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The resumed Activity becomes the target for showPendingAds and for
                // setPendingListener.
                currentActivityName = activity.getClass().getName();
                currentActivity = activity;
                if (receiverPending) {
                    receiverPending = false;
                    app.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                    receiverRegistered = true;
                }

                // Returning to the Activity recorded by setPendingListener fires onReturn once,
                // then clears that record so a later resume does not fire it again.
                if (currentActivityName.equals(pendingActivityName) && pendingListener != null) {
                    pendingListener.onReturn();
                    pendingActivityName = null;
                    pendingListener = null;
                }
                showPendingAds();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Keys are Activity class names, so this drops the queued tasks, queued listeners
                // and per-listener ad state shared by every instance of that class.
                String key = activity.getClass().getName();
                pendingUiTasks.remove(key);
                pendingAdapters.remove(key);
                Set<AdLoadListener> adapters = listenersByActivity.remove(key);
                if (adapters != null) {
                    for (AdLoadListener adapter : adapters) {
                        adsByAdapter.remove(adapter);
                        adIndexByAdapter.remove(adapter);
                    }
                }
                if (key.equals(pendingActivityName)) {
                    pendingListener = null;
                }
            }
        });

        final Context appContext = context.getApplicationContext();
        // One-shot receiver: when the remote config reports it has been fetched, listeners queued
        // while ads were disabled get a new try, and the receiver unregisters itself.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showPendingAds();
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
            }
        };
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter("ACTION_CONFIG_FETCHED"));
        // The fetch starts only while remoteConfig is still the default holder instance.
        if (remoteConfig == RemoteConfigHolder.instance) {
            RemoteConfigHolder.instance.fetch(appContext, taskExecutor);
        }
    }

    /**
     * If AnalyticsTracker cannot be built, any Throwable falls back to an EventTracker that
     * forwards events to core.EventTrackers.
     */
    private void initTracker() {
        if (tracker == null) {
            try {
                tracker = new AnalyticsTracker();
            } catch (Throwable e) {
                e.printStackTrace();
                tracker = new EventTracker() {
                    @Override
                    public void track(String key, Map data) {
                        core.EventTrackers.track(this, key, data);
                    }
                };
            }
        }
    }

    /**
     * True only when remoteConfig is the ConfigSwitch instance and that switch is on;
     * isNativeAdEnabled turns ads off in that case.
     */
    static boolean isConfigEnabled() {
        if (remoteConfig == ConfigSwitch.instance) {
            return ConfigSwitch.isOn();
        } else {
            return false;
        }
    }

    /**
     * Double-checked locking: the second check inside the lock stops two threads from each
     * building an instance. The "first_version" and "first_time" preferences are written only if
     * they are not already present.
     */
    public static NativeAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance != null) {
                    return instance;
                }
                instance = new NativeAdManager(context);
                SharedPreferences spr = context.getSharedPreferences(".variables", Context.MODE_PRIVATE);
                if (!spr.contains("first_version")) {
                    spr.edit().putString("first_version", AdUtils.getVersionName(context))
                            .putLong("first_time", System.currentTimeMillis()).apply();
                }
            }
        }
        return instance;
    }

    /**
     * Besides pruning, this creates imageExecutor (image decoding) and taskExecutor (downloads).
     * Both must exist before setImage or enqueueDownload run.
     */
    private void initImageCache(Context context) {
        imageExecutor = Executors.newCachedThreadPool();
        taskExecutor = new TaskExecutor();
        imageCacheDir = AdUtils.getCacheDir(context, "ad_image");
        long total = 0;
        File[] files = imageCacheDir.listFiles();
        for (File file : files) {
            total += file.length();
        }
        // 如果超过最大容量，则删除较旧的一半缓存
        if (total > maxImageCacheBytes) {
            List<File> fileList = new ArrayList<>();
            fileList.addAll(Arrays.asList(files));
            // Files are sorted oldest first by modification time. Deleting indexes below size / 2
            // removes the older half: 10 files lose 5, and 7 files lose 3.
            Collections.sort(fileList, (o1, o2) -> compareByModified(o1, o2));
            for (int i = 0, size = fileList.size(); i < size / 2; i++) {
                fileList.get(i).delete();
            }
        }
    }

    private void downloadImage(String urlString) {
    	URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            AdLog.log("MalformedURLException " + urlString);
            return;
        }

        // The file is marked downloaded only after the whole stream has been copied. If any step
        // throws, the URL stays uncached and no image-loaded message is sent.
        try (
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(getImagePath(urlString))
        ) {
            AdUtils.copy(input, output);
            output.flush();
            markDownloaded(urlString);
            AdLog.log("download success " + urlString);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = urlString;
            mainHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.log("download failed " + urlString);
        }
    }

    /**
     * Ascending by lastModified; returns 1, 0 or -1.
     */
    private static int compareByModified(File o1, File o2) {
        return o1.lastModified() > o2.lastModified() ? 1 : (o1.lastModified() == o2.lastModified() ? 0 : -1);
    }

    /**
     * On a change of "area_id", every entry whose value equals the old area is removed. For
     * example, old area "x", new area "y": any key mapped to "x" is dropped, and then "area_id"
     * itself maps to "y".
     */
    public static void putParam(String key, String value) {
        extraParams.put(key, value);

        if ("area_id".equals(key)) {
            if (!TextUtils.isEmpty(areaId) && !value.equals(areaId)) {
                Iterator<Map.Entry<String, Object>> iterator = extraParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getValue().equals(areaId)) {
                        iterator.remove();
                    }
                }
            }
            areaId = value;
        }
    }

    /**
     * Event data always holds the ad type, material and group ids, ad id and appId. It holds
     * area_id only if set through putParam, and abtest only if it is not empty.
     */
    private static void trackEvent(String key, AdInfo info) {
        Map<String, Object> data = new HashMap<>();
        if (extraParams.containsKey("area_id")) {
            data.put("area_id", extraParams.get("area_id"));
        }
        if (!TextUtils.isEmpty(abTest)) {
            data.put("abtest", abTest);
        }
        data.put("ad_type", info.adType);
        data.put("ad_material_type", info.materialType);
        data.put("ad_material_id", info.materialId);
        data.put("ad_group_id", info.groupId);
        data.put("ad_id", info.adId);
        data.put("app_id", appId);
        tracker.track(key, data);
        if (AdLog.enabled) {
            AdLog.print(String.format("trackEvent key:%s, params:%s", key, data));
        }
    }

    /**
     * Clicks are tracked only for ads with a material id.
     */
    public static void trackClick(AdInfo info) {
        if (!TextUtils.isEmpty(info.materialId)) {
            trackEvent("ad_click", info);
        } else {
            AdLog.print("ad_id:" + info.adId + " has no materialId");
        }
    }

    /**
     * Repeat shows are dropped. A material first shown in area A is recorded with A, and later
     * shows while areaId is A are not tracked. Shows in any other area are tracked each time,
     * because the recorded area is never replaced.
     */
    public static void trackShow(AdInfo info) {
        if (!TextUtils.isEmpty(info.materialId)) {
            boolean track = true;
            if (materialAreas.containsKey(info.materialId)) {
                if (materialAreas.get(info.materialId).equals(areaId)) {
                    track = false;
                }
            } else {
                materialAreas.put(info.materialId, areaId);
            }
            if (track) {
                trackEvent("ad_show", info);
            }
        } else {
            AdLog.print("ad_id:" + info.adId + " has no materialId");
        }
    }

    /**
     * All four must hold: the config switch is off, "native_switch" is "1", "native_ads" is not
     * empty, and this app's version name differs from "no_ad_version_name".
     */
    static boolean isNativeAdEnabled() {
        return !isConfigEnabled() && "1".equals(remoteConfig.getString("native_switch"))
                && !TextUtils.isEmpty(remoteConfig.getString("native_ads"))
                && !appVersionName.equals(remoteConfig.getString("no_ad_version_name"));
    }

    /**
     * Replays loadAds without the check for listeners queued under the current Activity. It does
     * nothing until ads are enabled and an Activity has resumed.
     */
    void showPendingAds() {
        if (pendingAdapters.containsKey(currentActivityName) && isNativeAdEnabled() && currentActivity != null) {
            Set<AdLoadListener> adapters = pendingAdapters.get(currentActivityName);
            for (AdLoadListener adapter : adapters) {
                loadAds(currentActivity, adapter, false);
            }
            adapters.clear();
            pendingAdapters.remove(currentActivityName);
        }
    }

    /**
     * queuedUrls only grows, so each URL is handed to taskExecutor at most once for the life of
     * this instance.
     */
    public void enqueueDownload(String urlString) {
        if (queuedUrls.add(urlString)) {
            AdLog.log("enqueueDownload " + urlString);

            taskExecutor.submit(() -> downloadImage(urlString));
        }
    }

    /**
     * Only a real change of state counts. When moving to connected, every queued delivery runnable
     * for every Activity is posted to the main thread and then the queue is emptied.
     */
    void onNetworkChanged(boolean connected) {
        if (networkConnected != connected) { // 连接状态发生变化
            networkConnected = connected;
            if (connected) {
                if (!pendingUiTasks.isEmpty()) {
                    for (Set<Runnable> tasks : pendingUiTasks.values()) {
                        for (Runnable task : tasks) {
                            mainHandler.post(task);
                        }
                    }
                    pendingUiTasks.clear();
                }
            }
        }
    }

    /**
     * A URL counts as cached if it is a local URI, if it is in downloadedKeys, or if its hashed
     * key is in downloadPrefs.
     */
    public boolean isImageCached(String urlString) {
        if (downloadedKeys.contains(urlString) || AdUtils.isLocalUri(urlString)) {
            return true;
        }
        return downloadPrefs.contains(hashKey(urlString));
    }

    /**
     * Local URIs are set directly. Cached remote images are decoded off the main thread and set on
     * it, through a weak reference so that a pending decode does not keep the view alive. Uncached
     * images clear the view and start a download, and onImageLoaded later lets the listener bind
     * again.
     */
    void setImage(ImageView imageView, final String url) {
        if (isImageCached(url)) {
            if (AdUtils.isLocalUri(url)) {
                imageView.setImageURI(Uri.parse(url));
            } else {
                final WeakReference<ImageView> imageRef = new WeakReference<>(imageView);
                imageExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = BitmapFactory.decodeFile(getImagePath(url), decodeOptions);
                        final ImageView view = imageRef.get();
                        if (bitmap != null && view != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                });
            }
        } else {
            imageView.setImageBitmap(null);
            enqueueDownload(url);
        }
    }

    public void markDownloaded(String url) {
        if (!downloadedKeys.contains(url)) {
            downloadPrefs.edit().putBoolean(hashKey(url), true).apply();
            downloadedKeys.add(url);
        }
    }

    /**
     * If ads are disabled, the listener is queued under its Activity name for showPendingAds.
     * Otherwise the listener is registered and the ads are chosen. withCheck, used by
     * loadPendingAds, removes the listener from that queue so it is not replayed again.
     */
    public void loadAds(Activity activity, final AdLoadListener listener, boolean withCheck) {
        boolean pass = testMode || isNativeAdEnabled();
        if (pass) {
            String name = activity.getClass().getName();
            Set<AdLoadListener> adapters = listenersByActivity.get(name);
            if (adapters == null) {
                adapters = new HashSet<>();
            }
            adapters.add(listener);
            listenersByActivity.put(name, adapters);
            if (withCheck && pendingAdapters.containsKey(name)) {
                pendingAdapters.get(name).remove(listener);
            }
            String data;
            if (testMode) {
                AssetManager am = activity.getAssets();
                StringBuilder sb = new StringBuilder();
                // In test mode the ad JSON comes from the asset test.json instead of the remote
                // "native_ads" value.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open("test.json")))) {
                    for (String line; (line = br.readLine()) != null; ) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                data = sb.toString();
            } else {
                data = remoteConfig.getString("native_ads");
            }
            try {
                AdConfig config = AdConfig.parse(this, data, listener.slotId);
                String country = Locale.getDefault().getCountry().toLowerCase();
                List<AdConfig.AdItem> ads = new ArrayList<>();
                AdConfig.AdSlotConfig s;
                if (listener.popup) {
                    s = config.popupSlot;
                } else {
                    s = config.normalSlot;
                }

                for (int i = 0; i < config.items.size(); i++) {
                    AdConfig.AdItem item = config.items.get(i);
                    // Filtering: installed apps are skipped, popup listeners get only items with
                    // allowPopup, and an item's country list must be empty or contain the
                    // lowercase locale country. The stored weight replaces the config weight
                    // before sorting by AdItem's own ordering.
                    if (!AdUtils.isAppInstalled(activity, item.packageName)) {
                        // 按是否弹窗以及投放国家（为空表示不限）筛选广告
                        if (!listener.popup || item.allowPopup) {
                            if (item.countries.isEmpty() || item.countries.contains(country)) {
                                item.weight = getWeight(item.packageName, item.weight);
                                ads.add(item);
                            }
                        }
                    }
                }
                Collections.sort(ads);

                // Only the first s.count items stay in ads. For example, with 5 items and a count
                // of 3, the last 2 move to the backup list. That list is kept only when connected
                // and is empty otherwise.
                if (ads.size() > s.count) {
                    Iterator<AdConfig.AdItem> iterator = ads.iterator();
                    for (int i = 0; i < s.count; i++) {
                        iterator.next();
                    }
                    List<AdConfig.AdItem> backup = new ArrayList<>();
                    while (iterator.hasNext()) {
                        AdConfig.AdItem item = iterator.next();
                        backup.add(item);
                        iterator.remove();
                    }
                    adsByAdapter.put(listener, networkConnected ? backup : Collections.emptyList());
                } else {
                    adsByAdapter.put(listener, Collections.emptyList());
                }

                adIndexByAdapter.put(listener, 0);

                final Runnable showRunnable = new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdsLoaded(ads, s);
                    }
                };
                // Offline, the listener at once gets only the items whose images are cached. If
                // some are missing, the full delivery is also queued for onNetworkChanged, so
                // onAdsLoaded may be called a second time with every item.
                if (networkConnected) {
                    mainHandler.post(showRunnable);
                } else {
                    List<AdConfig.AdItem> cached = new ArrayList<>();
                    for (AdConfig.AdItem item : ads) {
                        if (isImageCached(item.imageUrl)) {
                            cached.add(item);
                        }
                    }

                    listener.onAdsLoaded(cached, s);
                    if (cached.size() < ads.size()) {
                        Set<Runnable> tasks = pendingUiTasks.get(name);
                        if (tasks == null) {
                            tasks = new HashSet<>();
                            pendingUiTasks.put(name, tasks);
                        }
                        tasks.add(showRunnable);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String name = activity.getClass().getName();
            Set<AdLoadListener> adapters = pendingAdapters.get(name);
            if (adapters == null) {
                adapters = new HashSet<>();
            }
            adapters.add(listener);
            pendingAdapters.put(name, adapters);
            AdLog.log("pendingNativeAdAdapters add, from:" + name);
        }
    }

    /**
     * Records the current Activity, so that the listener's onReturn fires when that Activity
     * resumes again.
     */
    void setPendingListener(AdLoadListener listener) {
        pendingActivityName = currentActivityName;
        pendingListener = listener;
    }

    /**
     * The key is the decimal String.hashCode of the URL. For example, "a" gives "97", and
     * getImagePath turns that into the file "97.png" in the cache directory.
     */
    private String hashKey(String url) {
        return String.valueOf(url.hashCode());
    }

    public String getImagePath(String url) {
        return new File(imageCacheDir, hashKey(url)).getAbsolutePath() + ".png";
    }

    public int getWeight(String name, int defaultValue) {
        return weightPrefs.getInt(name, defaultValue);
    }

    /**
     * Sets the stored weight to 0; getWeight then returns 0 for that package instead of the config
     * default.
     */
    public void resetWeight(String name) {
        weightPrefs.edit().putInt(name, 0).apply();
    }

    public void loadPendingAds(Activity activity, AdLoadListener listener) {
        loadAds(activity, listener, true);
    }
}
