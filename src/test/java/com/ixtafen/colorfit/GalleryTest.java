/*
 * Robolectric tests, with native graphics so bitmaps are really drawn and decoded, of saving
 * coloured pictures as Work rows and of the gallery actions on them. colourAndAnswerSave opens the
 * flower pattern, fills a point red through a synthetic tap, backs out and confirms saving; the
 * tests then read rows through the session's WorkDao and decode the files each row names. Gallery
 * actions open the gallery and act on the views of the pager's first child.
 */
package com.ixtafen.colorfit;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ew.coloring.princess.R;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import data.Work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        controller = TestSupport.startMain("flower.png");
        main = controller.get();
    }

    /**
     * Takes a point in bitmap pixels and maps it through the view's image matrix into view
     * coordinates, so a tap at 100,100 hits that bitmap pixel whatever the scale.
     */
    private void tap(float bitmapX, float bitmapY) {
        float[] point = {bitmapX, bitmapY};
        main.tintView.getImageMatrix().mapPoints(point);
        // Sends a down then an up at the same spot, which makes a single tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
            main.tintView.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private List<Work> works() {
        return main.daoSession.getWorkDao().loadAll();
    }

    /**
     * Opens the flower, fills its centre red, goes back and answers the save dialog with ok.
     */
    private Work colourAndSave() {
        colourAndAnswerSave();
        // Assumes the save made a row; with none, get(0) throws.
        return works().get(0);
    }

    private void colourAndAnswerSave() {
        main.recyclerView.getChildAt(0).findViewById(R.id.im).performClick();
        TestSupport.settle();
        main.tintView.setColor(Color.RED);
        tap(100, 100);
        // Back from the workbench brings up the save dialog that ok answers below.
        main.onBackPressed();
        TestSupport.settle();
        dialog().findViewById(R.id.ok).performClick();
        TestSupport.settle();
    }

    private View galleryItem(int id) {
        main.gallery.performClick();
        TestSupport.settle();
        return main.viewPager.getChildAt(0).findViewById(id);
    }

    @Test
    public void savingOnExitGivesOneWorkWhoseFilesDecode() {
        Work work = colourAndSave();

        assertEquals(1, works().size());
        // The row keeps the asset path: the patterns folder plus the file name.
        assertEquals("patterns/flower.png", work.getPatternPath());
        assertTrue(work.getShowInGallery());
        Bitmap snapshot = BitmapFactory.decodeFile(work.getSnapshotPath());
        assertEquals(Color.RED, snapshot.getPixel(100, 100));
        // A point the red fill did not reach stays black, so the fill kept inside its region.
        assertEquals(Color.BLACK, snapshot.getPixel(100, 60));
        assertEquals(Color.RED, BitmapFactory.decodeFile(work.getPaintPath()).getPixel(100, 100));
        assertNotNull(BitmapFactory.decodeFile(work.getThumbPath()));
        // A successful save leaves the workbench.
        assertFalse(main.isWorkbenchShown());
    }

    @Test
    public void reopeningRestoresThePaintAndSavingAgainUpdatesTheRow() {
        Work work = colourAndSave();
        galleryItem(R.id.im).performClick();
        TestSupport.settle();

        assertTrue(main.isWorkbenchShown());
        // Reopening from the gallery loads the saved paint back into the foreground bitmap.
        assertEquals(Color.RED, main.paintBoard.getForegroundBitmap().getPixel(100, 100));

        main.tintView.setColor(Color.BLUE);
        tap(100, 30);
        main.saveDialogButton.performClick();
        TestSupport.settle();
        List<Work> works = works();
        assertEquals(1, works.size());
        // The second save updates the same row rather than adding one, and rewrites the same
        // snapshot file.
        assertEquals(work.getId(), works.get(0).getId());
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(work.getSnapshotPath()).getPixel(100, 30));
    }

    @Test
    public void aSaveThatCannotWriteKeepsThePictureOnTheWorkbench() throws Exception {
        // A plain file now holds the name works in the files directory, so a save that needs that
        // path as a folder fails.
        assertTrue(new File(app.getFilesDir(), "works").createNewFile());
        colourAndAnswerSave();
        assertTrue(works().isEmpty());
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // On failure no row is written and the picture stays on the workbench.
        assertTrue(main.isWorkbenchShown());
    }

    @Test
    public void deleteRemovesTheRowAndItsFiles() {
        Work work = colourAndSave();
        galleryItem(R.id.delete).performClick();
        TestSupport.settle();
        dialog().findViewById(R.id.yes).performClick();
        TestSupport.settle();

        assertTrue(works().isEmpty());
        // Each of the three files the row named is removed too.
        assertFalse(new File(work.getSnapshotPath()).exists());
        assertFalse(new File(work.getPaintPath()).exists());
        assertFalse(new File(work.getThumbPath()).exists());
    }

    @Test
    public void saveToAlbumWritesAPngWhenAllowed() {
        Work work = colourAndSave();
        // With the permission granted the save runs at once; the PNG lands in the public Pictures
        // folder under a name ending in the row id, e.g. ColorFit_1.png for id 1.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        galleryItem(R.id.save).performClick();
        TestSupport.settle();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ColorFit_" + work.getId() + ".png");
        assertEquals(Color.RED, BitmapFactory.decodeFile(saved.getPath()).getPixel(100, 100));
        assertEquals(app.getString(R.string.saved_to_album), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPermanentRefusalShowsTheSettingsHint() {
        colourAndSave();
        galleryItem(R.id.save).performClick();
        TestSupport.settle();
        // Without the permission the save waits on a request, with the loading view shown.
        assertEquals(View.VISIBLE, main.loading.getVisibility());

        // -1 is PackageManager.PERMISSION_DENIED; this answer hides the loading view and shows the
        // permission_denied toast.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{-1});
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.loading.getVisibility());
    }

    /**
     * Saves a work, lets the system chooser resolve and taps the share dialog's more button.
     */
    private void shareSavedWorkWithMore() {
        colourAndSave();
        // Registers an activity for ACTION_CHOOSER so the chooser intent the share starts can
        // resolve.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        galleryItem(R.id.share).performClick();
        TestSupport.settle();
        dialog().findViewById(R.id.more).performClick();
    }

    @Test
    public void shareSendsAProviderUriThatOpensThePng() throws Exception {
        shareSavedWorkWithMore();

        Intent started = null;
        // The share renders on a worker, so settle is repeated up to 100 times until an activity
        // start is recorded.
        for (int i = 0; i < 100 && started == null; i++) {
            TestSupport.settle();
            started = shadowOf(main).getNextStartedActivity();
        }
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent holds the image as
        // EXTRA_STREAM.
        Uri uri = ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must come from the app's provider, whose authority is the authorities string.
        assertEquals(app.getString(R.string.authorities), uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(100, 100));
        }
    }

    @Test
    public void aShareThatEndsAfterItsScreenIsGoneDoesNotCrash() throws Exception {
        shareSavedWorkWithMore();
        // The worker renders, starts the chooser and posts its dismiss; the main looper does not
        // run meanwhile.
        for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
        }
        // The extra 200 ms gives the worker time to post its dismiss before the activity is
        // destroyed; settle then runs that dismiss, and the test passes if nothing throws.
        Thread.sleep(200);
        controller.pause().stop().destroy();
        TestSupport.settle();
    }
}
