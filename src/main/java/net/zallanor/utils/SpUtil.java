/*
 * Wraps one private preferences file in a holder-initialized singleton. Reads fall back to "" and
 * 0, and writes go through apply().
 */
package net.zallanor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences; init(Context) must run before the first read or write.
 */
public class SpUtil {

    private static final String SP_NAME = "zallaNor_sp";
    /**
     * Null until init runs, so any get or put before it throws NullPointerException.
     */
    private SharedPreferences mSp;

    private SpUtil() {
    }

    private static class Holder {
        private static final SpUtil INSTANCE = new SpUtil();
    }

    public static SpUtil getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        // The application context keeps the preferences from holding an activity.
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mSp.getString(key, "");
    }

    public long getLong(String key) {
        return mSp.getLong(key, 0);
    }

    public void put(String key, String value) {
        // apply() writes to disk in the background, but an immediate read already sees the new
        // value in memory.
        mSp.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }
}
