/*
 * Reads and writes the app's settings in one private SharedPreferences file. Each setter saves
 * with apply, which updates the in-memory values at once and writes to disk in the background.
 * Keys are either fixed names or a prefix plus a key, so the gesture-help, unlock and mission
 * flags each have their own namespace.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtafen.colorfit.GestureHelp;

/**
 * The app's stored settings. Launch times and the version code read -1 until set; flags read
 * false, and a colour page or brush stays locked until its unlock flag is set.
 */
public class PrefsUtils {
    private static final String NAME = "colorfit";

    /**
     * The file is looked up on every call; Android returns the same instance for one name within a
     * process, so all callers see the same values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getFirstLaunchTime(Context context) {
        return prefs(context).getLong("first_launch_time", -1);
    }

    public static void setFirstLaunchTime(Context context, long time) {
        prefs(context).edit().putLong("first_launch_time", time).apply();
    }

    public static long getLastLaunchTime(Context context) {
        return prefs(context).getLong("last_launch_time", -1);
    }

    public static void setLastLaunchTime(Context context, long time) {
        prefs(context).edit().putLong("last_launch_time", time).apply();
    }

    public static int getLastVersionCode(Context context) {
        return prefs(context).getInt("last_version_code", -1);
    }

    public static void setLastVersionCode(Context context, int versionCode) {
        prefs(context).edit().putInt("last_version_code", versionCode).apply();
    }

    public static boolean isNotified(Context context) {
        return getBoolean(context, "notified");
    }

    public static void setNotified(Context context, boolean notified) {
        setBoolean(context, "notified", notified);
    }

    public static boolean isPolicyAccepted(Context context) {
        return getBoolean(context, "policy_accepted");
    }

    public static void setPolicyAccepted(Context context, boolean accepted) {
        setBoolean(context, "policy_accepted", accepted);
    }

    public static boolean isGestureHelpShown(Context context, GestureHelp help) {
        // The key uses the enum constant's name, so renaming a GestureHelp constant resets its
        // stored state.
        return getBoolean(context, "gesture_help_" + help.name());
    }

    public static void setGestureHelpShown(Context context, GestureHelp help, boolean shown) {
        setBoolean(context, "gesture_help_" + help.name(), shown);
    }

    public static boolean isLocked(Context context, String key) {
        // Locked is the negation of the unlock flag, so a key that was never unlocked reads as
        // locked. For example, key "page3" looks up "unlock_page3".
        return !getBoolean(context, "unlock_" + key);
    }

    public static void putUnlockFlag(Context context, String key, boolean unlocked) {
        setBoolean(context, "unlock_" + key, unlocked);
    }

    /**
     * Mission flags use the "mission_" prefix, so they never collide with an unlock flag of the
     * same id.
     */
    public static void putMissionFlag(Context context, String missionId, boolean active) {
        setBoolean(context, "mission_" + missionId, active);
    }
}
