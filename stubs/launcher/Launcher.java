/*
 * Stand-in for the phone: the README's start command runs this under Robolectric, which hosts the
 * app here. It starts the manifest's LAUNCHER activity, starts each activity the app asks for as
 * Android's activity manager would, and after each step prints which activity and dialog show and
 * saves PNGs of them under target/launch/. The system property "taps" plays a user: a comma list
 * of view id names to click, "back", or "id@x:y" for a touch at x, y inside that view.
 */
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private Activity top;
    private int step;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        report("start");
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            Dialog dialog = showingDialog();
            if (tap.equals("back")) {
                if (dialog != null) {
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    // If this finishes the activity, it stays top here; Android would instead show
                    // the activity beneath it.
                    top.onBackPressed();
                }
            } else {
                String[] parts = tap.split("@");
                int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
                View view = dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : top.findViewById(id);
                if (view == null) {
                    throw new IllegalStateException("no view " + parts[0] + " on screen");
                }
                if (parts.length == 1) {
                    view.performClick();
                } else {
                    String[] xy = parts[1].split(":");
                    touch(view, MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                    touch(view, MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                }
            }
            settle();
            report(tap);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Starts the activity an intent names, or the one the manifest's filters resolve it to.
     */
    private void start(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("LAUNCHER: no activity for " + intent);
                return;
            }
            name = info.activityInfo.name;
        }
        // The activity this replaces is never paused or stopped here, unlike Android, which pauses
        // the previous activity when a new one comes up.
        top = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        settle();
    }

    /**
     * Runs the main looper and background work until the screen is still, then starts what the
     * app asked for.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next != null) {
            start(next);
        }
    }

    private Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void report(String what) throws Exception {
        Dialog dialog = showingDialog();
        step++;
        System.out.println("LAUNCHER step " + step + " (" + what + "): activity " + top.getClass().getSimpleName()
                + (top.isFinishing() ? " (finishing)" : "")
                + ", dialog " + (dialog == null ? "none" : dialog.getClass().getSimpleName()));
        File dir = new File("target/launch");
        dir.mkdirs();
        save(top.getWindow().getDecorView(), new File(dir, "step" + step + "-activity.png"));
        if (dialog != null) {
            save(dialog.getWindow().getDecorView(), new File(dir, "step" + step + "-dialog.png"));
        }
    }

    private static void save(View view, File file) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("LAUNCHER saved " + file);
    }
}
