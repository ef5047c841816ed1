/*
 * Robolectric tests of the home screen's dialogs, started on the vip_diamond.png pattern: each
 * test clicks a button, lets TestSupport.settle run queued work, then checks the showing dialog,
 * started activities, toasts, stored flags and the page locks. The paid state and
 * MainActivity.missionNames are static and outlive a test, so tearDown resets both. dialog()
 * returns only a dialog still showing, which lets a test check that one has closed.
 */
package com.ixtafen.colorfit;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ew.coloring.princess.R;

import java.time.Duration;

import billing.BillingStore;
import data.PrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLocalBroadcasts();
        controller = TestSupport.startMain("vip_diamond.png");
        main = controller.get();
    }

    @After
    public void tearDown() {
        BillingStore.setPaidForTest("remove_ads", false);
        MainActivity.missionNames.clear();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog stays known after it is dismissed, so isShowing decides whether one is
        // open.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void click(View view) {
        view.performClick();
        TestSupport.settle();
    }

    @Test
    public void homeButtonsOpenTheirDialogs() {
        // Buttons and view ids pair by index: each id is looked for in the dialog its button
        // opens, then close must leave no dialog showing.
        View[] buttons = {main.rate, main.moreApp, main.noAds, main.setting};
        int[] shown = {R.id.rate, R.id.stub_app, R.id.no_ad_price, R.id.feedback};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertNotNull(dialog().findViewById(shown[i]));
            click(dialog().findViewById(R.id.close));
            assertNull(dialog());
        }
    }

    @Test
    public void rateOpensTheStorePage() {
        click(main.rate);
        click(dialog().findViewById(R.id.rate));
        assertEquals(Uri.parse("market://details?id=com.ew.coloring.princess"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void feedbackWithoutAMailAppToasts() {
        click(main.setting);
        click(dialog().findViewById(R.id.feedback));
        // No activity is set up to answer the mail intent, so feedback shows the no_email_client
        // toast.
        assertEquals(app.getString(R.string.no_email_client), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpShowsTwoPagesAndATapOutsideClosesIt() {
        click(main.help);
        ViewPager pager = dialog().findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(dialog().findViewById(R.id.pageIndicator));

        // A tap on the page's container keeps the dialog open, while a tap on the page root around
        // it closes it.
        click(pager.getChildAt(0).findViewById(R.id.container));
        assertNotNull(dialog());
        click(pager.getChildAt(0));
        assertNull(dialog());
    }

    @Test
    public void aVipPatternOffersAllPatternsForTenMinutes() {
        // The first list item is the VIP pattern, so its click offers the timed unlock instead of
        // opening the workbench.
        click(main.recyclerView.getChildAt(0).findViewById(R.id.im));
        TextView countDown = dialog().findViewById(R.id.countDown);
        // Passing the text as the message shows the actual countdown when it does not start with
        // 0.
        assertTrue(countDown.getText().toString(), countDown.getText().toString().startsWith("0"));
        assertFalse(main.isWorkbenchShown());

        // Eleven minutes is past the ten-minute offer, so the animator must have moved to its
        // second child.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals(1, ((ViewAnimator) dialog().findViewById(R.id.viewAnimator)).getDisplayedChild());
    }

    @Test
    public void onlyAPaidPurchaseRemovesAdsAndLocks() {
        click(main.noAds);
        // Without a paid purchase the price button changes nothing: the first lock stays visible
        // and ads stay on.
        click(dialog().findViewById(R.id.no_ad_price));
        assertEquals(View.VISIBLE, main.locks[0].getVisibility());
        assertFalse(main.adsRemoved);

        // Only once the store reports remove_ads as paid does the same tap store the flag, hide
        // the lock and hide the noAds button.
        BillingStore.setPaidForTest("remove_ads", true);
        click(main.noAds);
        click(dialog().findViewById(R.id.no_ad_price));
        assertTrue(main.adsRemoved);
        assertTrue(PrefsUtils.getBoolean(app, "remove_ads"));
        assertEquals(View.INVISIBLE, main.locks[0].getVisibility());
        assertEquals(View.GONE, main.noAds.getVisibility());
    }

    @Test
    public void aFollowMissionUnlocksItsPageAfterFiveSeconds() throws Exception {
        // Page 2 carries a follow mission whose text names the service to follow; in these tests
        // locks[0] belongs to page 2 and locks[1] to page 3.
        main.showPurchaseDialog(2, "colorGroup2");
        TestSupport.settle();
        TextView text = dialog().findViewById(R.id.text);
        assertEquals(app.getString(R.string.unlock_palette_follow, "facebook"), text.getText().toString());

        long before = android.os.SystemClock.uptimeMillis();
        click(dialog().findViewById(R.id.action));
        assertEquals(Uri.parse("https://www.facebook.com/colorfit.app"), shadowOf(main).getNextStartedActivity().getData());
        // Polls up to 50 times at 20 ms, about one second of real time, for the page to unlock.
        for (int i = 0; i < 50 && PrefsUtils.isLocked(app, "colorGroup2"); i++) {
            Thread.sleep(20);
        }
        assertFalse(PrefsUtils.isLocked(app, "colorGroup2"));
        // Checks the unlock came at least 5000 ms of SystemClock time after the tap.
        assertTrue(android.os.SystemClock.uptimeMillis() - before >= 5000);

        // The lock is checked after a pause and resume, as on coming back from the opened page.
        controller.pause().resume();
        TestSupport.settle();
        assertEquals(View.INVISIBLE, main.locks[0].getVisibility());
    }

    @Test
    public void installingAMissionAppUnlocksItsPage() {
        main.showPurchaseDialog(3, "colorGroup3");
        TestSupport.settle();
        click(dialog().findViewById(R.id.action));
        assertEquals(Uri.parse("market://details?id=com.example.drawing"), shadowOf(main).getNextStartedActivity().getData());
        // Opening the store alone does not unlock; the lock stays until the package is added.
        assertEquals(View.VISIBLE, main.locks[1].getVisibility());

        // Robolectric's manifest receivers keep only their actions, not the package: data, so the
        // system's delivery is played by calling the registered receiver.
        boolean delivered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)) {
                wrapper.broadcastReceiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.drawing")));
                delivered = true;
            }
        }
        // Fails if no registered receiver listens for ACTION_PACKAGE_ADDED.
        assertTrue(delivered);
        TestSupport.settle();
        assertFalse(PrefsUtils.isLocked(app, "colorGroup3"));
        assertEquals(View.INVISIBLE, main.locks[1].getVisibility());
    }

    @Test
    public void aLockedPageWithoutAMissionOffersNoAds() {
        main.showPurchaseDialog(4, "colorGroup4");
        TestSupport.settle();
        // Page 4 has no mission, so its purchase dialog shows the no-ads price instead.
        assertNotNull(dialog().findViewById(R.id.no_ad_price));
    }
}
