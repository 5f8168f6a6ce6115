/*
 * Reads the host app's own package data from the PackageManager: its launch intent and its
 * versionName.
 */
package net.zallanor.utils;

import android.content.Context;
import android.content.Intent;

public class AppInfoUtil {

    public static Intent getLaunchIntent(Context context) {
        // Null when the package declares no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * The host app's versionName, "" when it can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
