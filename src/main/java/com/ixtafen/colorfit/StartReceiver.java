/*
 * Broadcast receiver that schedules one reminder notification, chosen by the whole days elapsed
 * since the last launch time in preferences. Five or more days picks the day-5 text at 18:30 today
 * and resets the last launch time. Otherwise nothing is scheduled once the notified flag is set,
 * and 3 days, 2 days and under 2 days each choose their own text and time. The alarm wakes the
 * device and starts NotifyService with the chosen title and content strings.
 */
package com.ixtafen.colorfit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import data.PrefsUtils;

import util.Logger;

import com.ew.coloring.princess.R;

import java.util.Calendar;

public class StartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long ms = PrefsUtils.getLastLaunchTime(context);
        // A negative value means no launch is recorded, so nothing is scheduled.
        if(ms < 0) {
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Integer division floors the result; for example, 59 hours elapsed gives day 2.
        int day = (int) ((System.currentTimeMillis() - ms) / (1000 * 60 * 60 * 24));
        long triggerAt;
        int titleId;
        int contentId;
        Calendar calendar = Calendar.getInstance();
        if(day >= 5) {
            titleId = R.string.day5_title;
            contentId = R.string.day5_content;
            // Calendar keeps today's date, so if 18:30 has already passed, triggerAt lies in the
            // past and AlarmManager fires it right away.
            calendar.set(Calendar.HOUR_OF_DAY, 18);
            calendar.set(Calendar.MINUTE, 30);
            calendar.set(Calendar.SECOND, 0);

            triggerAt = calendar.getTimeInMillis();
            // Resetting the launch time restarts the day count, so the next broadcast does not
            // pick the day-5 reminder again.
            PrefsUtils.setLastLaunchTime(context, System.currentTimeMillis());
        } else if(PrefsUtils.isNotified(context)) {
            return;
        } else if(day >= 3) {
            titleId = R.string.day3_title;
            contentId = R.string.day3_content;
            calendar.set(Calendar.HOUR_OF_DAY, 18);
            calendar.set(Calendar.MINUTE, 30);
            calendar.set(Calendar.SECOND, 0);

            triggerAt = calendar.getTimeInMillis();
        } else if(day >= 2) {
            titleId = R.string.day2_title;
            contentId = R.string.day2_content;
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            triggerAt = calendar.getTimeInMillis();
        } else {
            titleId = R.string.day1_title;
            contentId = R.string.day1_content;
            // Under two days, the reminder fires six hours from now instead of at a fixed clock
            // time.
            triggerAt = System.currentTimeMillis() + 1000 * 60 * 60 * 6;
        }

        Logger.log("broadcast trigger after:" + (triggerAt - System.currentTimeMillis()) / 1000 + "s");
        // Request code 0 and no flags give the same PendingIntent each time, so a new set replaces
        // an earlier pending alarm for that intent.
        am.set(AlarmManager.RTC_WAKEUP, triggerAt, PendingIntent.getService(context,0,
                NotifyService.createIntent(context, context.getString(titleId),context.getString(contentId)),0));
    }
}
