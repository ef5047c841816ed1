/*
 * Static boolean switches shared app-wide, all false until set; init accepts a Context but changes
 * nothing.
 */
package com.ixtafen.colorfit;

import android.content.Context;

public class AppFlags {
    public static boolean flag1;
    public static boolean flag2;
    public static boolean flag3;
    public static boolean flag4;
    public static boolean showBottomHelp;

    public static void init(Context context) {
    }
}
