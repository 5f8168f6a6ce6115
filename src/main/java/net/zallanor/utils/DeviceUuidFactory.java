package net.zallanor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made at the first call and kept in preferences, so it stays the same for the install.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "zallaNor_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static String uuid;

    public static synchronized String id(Context context) {
        if (uuid == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            uuid = prefs.getString(PREFS_DEVICE_ID, null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString(PREFS_DEVICE_ID, uuid).apply();
            }
        }
        return uuid;
    }
}
