/*
 * Robolectric tests for the splash screen's launch decision. On a fresh install it imports the
 * bundled asset patterns into the database, records a first-launch time and shows a policy dialog
 * whose accept button opens MainActivity. Runs that already carry a first-launch time and an older
 * version code take the upgrade paths instead. Each test launches through start(), reads rows back
 * with items() and finds the dialog with showingDialog(). The upgrade tests write the database and
 * preferences before start(), because the activity reads them while it launches.
 */
package com.ixtafen.colorfit;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.ew.coloring.princess.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import data.DbOpenHelper;
import data.PrefsUtils;
import model.DaoMaster;
import model.ImageItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, and settle() then lets the main
     * looper and background work finish. The import and the dialog are therefore in place before a
     * test checks them.
     */
    private SplashActivity start() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.settle();
        return controller.get();
    }

    /**
     * Opens its own readable database on each call and closes it after loadAll, so each call sees
     * whatever the activity has committed so far.
     */
    private List<ImageItem> items() {
        SQLiteDatabase db = new DbOpenHelper(app).getReadableDatabase();
        List<ImageItem> items = new DaoMaster(db).newSession().getImageItemDao().loadAll();
        db.close();
        return items;
    }

    /**
     * Returns null both when no dialog was ever shown and when the latest one is dismissed, so
     * assertNull(showingDialog()) means nothing is on screen. Callers that chain findViewById on
     * the result fail with a NullPointerException if no dialog shows.
     */
    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void freshInstallImportsTheBundledPatternsAndShowsThePolicy() throws Exception {
        start();

        // Each row is flattened to "path thumbPath builtIn" so the whole table can be compared in
        // one assertEquals, order included.
        List<String> paths = new ArrayList<>();
        for (ImageItem item : items()) {
            paths.add(item.getPath() + " " + item.getThumbPath() + " " + item.getBuiltIn());
        }
        List<String> expected = new ArrayList<>();
        // Expected rows are built from the asset listing itself. For example, a file a.png gives
        // "<ASSETS_DIR>/a.png thumb/a.png true", so the import must insert one built-in row per
        // asset, in listing order.
        for (String name : app.getAssets().list(util.Constants.ASSETS_DIR)) {
            expected.add(util.Constants.ASSETS_DIR + "/" + name + " thumb/" + name + " true");
        }
        assertEquals(expected, paths);
        assertTrue(PrefsUtils.getFirstLaunchTime(app) > 0);
        // The policy dialog is recognised by its accept button being in the showing dialog.
        assertNotNull(showingDialog().findViewById(R.id.ewc_pp_accept));
    }

    @Test
    public void acceptStoresTheVersionAndOpensMain() {
        SplashActivity splash = start();
        showingDialog().findViewById(R.id.ewc_pp_accept).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefsUtils.isPolicyAccepted(app));
        // Accepting also stores the current version code. The upgrade tests seed that same
        // preference to steer the next launch.
        assertEquals(30, PrefsUtils.getLastVersionCode(app));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backKeepsThePolicyDialog() {
        SplashActivity splash = start();
        Dialog dialog = showingDialog();
        // A full back press needs both the down and the up event; sending only one would not
        // exercise the dialog's back handling.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(dialog.isShowing());
        // No activity is started, so back neither dismisses the policy nor skips past it.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void upgradeFromVersion12ClearsDownloadedFlagsAndTheMissionLock() {
        // One pattern row is seeded before launch. Together with a first-launch time and last
        // version 12, this sends the activity down the upgrade path rather than the fresh-install
        // import.
        SQLiteDatabase db = new DbOpenHelper(app).getWritableDatabase();
        new DaoMaster(db).newSession().getImageItemDao().insert(
                new ImageItem(null, "patterns/old.png", null, null, false, true, new Date(), new Date()));
        db.close();
        PrefsUtils.setFirstLaunchTime(app, 1);
        PrefsUtils.setLastVersionCode(app, 12);

        start();

        List<ImageItem> items = items();
        // A size of 1 shows the upgrade does not import the bundled patterns on top of the
        // existing row.
        assertEquals(1, items.size());
        assertFalse(items.get(0).getDownloaded());
        // The read defaults to true, so false proves the upgrade wrote the key explicitly rather
        // than leaving it absent.
        assertFalse(PrefsUtils.getBoolean(app, "mission_lock", true));
    }

    @Test
    public void upgradeFromBelow29SkipsThePolicy() {
        PrefsUtils.setFirstLaunchTime(app, 1);
        // Version 20 with a first-launch time marks an existing user. For this user no dialog is
        // shown and MainActivity opens straight away.
        PrefsUtils.setLastVersionCode(app, 20);

        SplashActivity splash = start();

        assertNull(showingDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // With a default of true, this passes if the key is absent or true, so the upgrade from 20
        // must not write false.
        assertTrue(PrefsUtils.getBoolean(app, "mission_lock", true));
    }

    @Test
    public void footerLinksOpenTheTermsAndPrivacyPages() {
        SplashActivity splash = start();
        TextView footer = showingDialog().findViewById(R.id.ewc_pp_footer);
        // The footer text must be a Spanned carrying exactly two URLSpans, with terms first and
        // privacy second to match pages[].
        URLSpan[] spans = ((Spanned) footer.getText()).getSpans(0, footer.length(), URLSpan.class);
        assertEquals(2, spans.length);

        String[] pages = {TermActivity.class.getName(), PrivateActivity.class.getName()};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(footer);
            // Each span's click starts its intent through the application. Resolving that intent
            // with the package manager checks which activity it reaches, not the literal URL.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(pages[i], app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
    }

    @Test
    public void termsPageShowsTheBundledHtml() throws Exception {
        TermActivity terms = Robolectric.buildActivity(TermActivity.class).setup().get();
        // The WebView shadow records the URL handed to loadUrl, so the page does not have to
        // render.
        String url = shadowOf((android.webkit.WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/termsofservice.html", url);
        // AssetManager.open throws IOException when the file is absent, so this line fails the
        // test unless the HTML is actually bundled.
        app.getAssets().open("html/termsofservice.html").close();
    }
}
