/*
 * Tests the reminders and their parts: a boot broadcast to StartReceiver schedules an AlarmManager
 * alarm whose PendingIntent starts NotifyService with a title and content picked by the days since
 * the last launch, and NotifyService posts a notification that opens SplashActivity. Two further
 * tests cover Main2Activity's level image and the scroll speed of MainActivity's colour pager.
 */
package com.ixtafen.colorfit;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.ew.coloring.princess.R;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import data.PrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager.ScheduledAlarm bootAfterDays(int days) {
        // Sets the last launch one minute beyond the given days, e.g. days = 2 puts it 2 days and
        // 1 minute ago, so the day count is safely past its boundary.
        PrefsUtils.setLastLaunchTime(app, System.currentTimeMillis() - days * DAY - 60_000);
        new StartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Null when the boot scheduled nothing.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    private void assertReminder(ShadowAlarmManager.ScheduledAlarm alarm, int title, int content, long at) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotifyService.class.getName(), intent.getComponent().getClassName());
        assertEquals(app.getString(title), intent.getStringExtra("EXTRA_TITLE"));
        assertEquals(app.getString(content), intent.getStringExtra("EXTRA_CONTENT"));
        // Allows 5 s either way, covering time passed while the test runs and the milliseconds
        // that today() leaves unset.
        assertTrue(alarm.triggerAtTime + " vs " + at, Math.abs(alarm.triggerAtTime - at) < 5000);
        // the next boot in this test is another device's: its reminder starts afresh
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        alarm.operation.cancel();
    }

    /**
     * Today's date at the given hour and minute with seconds zeroed; the milliseconds keep their
     * current value.
     */
    private static long today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void bootSchedulesTheReminderOfTheDaysSinceTheLastLaunch() {
        // Day 0 fires six hours from now, day 2 at 20:00 today, and days 3 and 5 at 18:30 today.
        assertReminder(bootAfterDays(0), R.string.day1_title, R.string.day1_content, System.currentTimeMillis() + 6 * 60 * 60 * 1000);
        assertReminder(bootAfterDays(2), R.string.day2_title, R.string.day2_content, today(20, 0));
        assertReminder(bootAfterDays(3), R.string.day3_title, R.string.day3_content, today(18, 30));
        assertReminder(bootAfterDays(5), R.string.day5_title, R.string.day5_content, today(18, 30));
        // day 5 restarts the count from now
        assertTrue(System.currentTimeMillis() - PrefsUtils.getLastLaunchTime(app) < 5000);
    }

    @Test
    public void noReminderWithoutALaunchOrWhenNotifiedBeforeDay5() {
        // No last launch has been stored yet, so the boot schedules nothing.
        new StartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // The notified flag holds back the day 3 reminder but not the day 5 one.
        PrefsUtils.setNotified(app, true);
        assertNull(bootAfterDays(3));
        assertReminder(bootAfterDays(5), R.string.day5_title, R.string.day5_content, today(18, 30));
    }

    @Test
    public void notifyServicePostsOnlyWithATitle() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty title posts nothing; the second argument of startCommand is only the start id.
        Robolectric.buildService(NotifyService.class, NotifyService.createIntent(app, "", "x")).create().startCommand(0, 1);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Robolectric.buildService(NotifyService.class, NotifyService.createIntent(app, "Hello", "Come back")).create().startCommand(0, 2);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification starts SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void main2CyclesThroughThreeLevels() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ImageView image = activity.findViewById(R.id.levelImage);
        int[] levels = new int[5];
        for (int i = 0; i < levels.length; i++) {
            image.performClick();
            levels[i] = image.getDrawable().getLevel();
        }
        // Each click raises the level by one and wraps from 3 back to 1.
        assertEquals("[1, 2, 3, 1, 2]", java.util.Arrays.toString(levels));
    }

    @Test
    public void scrollFactorTwoDoublesAPageChange() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scroller colorPager uses, read by reflection from the ViewPager field.
        Field field = ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        Scroller scroller = (Scroller) field.get(main.colorPager);
        scroller.startScroll(0, 0, 100, 0, 250);
        // A 250 ms scroll comes back as 500 ms, so the pager doubles each duration.
        assertEquals(500, scroller.getDuration());
    }
}
