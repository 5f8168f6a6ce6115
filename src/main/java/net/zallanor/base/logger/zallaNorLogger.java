/*
 * Appends each error as a JSON object (level, message, detail, stack, timestamp) to one JSON array
 * string kept in SharedPreferences. An uploader can read that array and later remove the part it
 * uploaded from the front. The read-modify-write methods are synchronized on the single instance,
 * so a concurrent append and trim cannot drop entries. Without a context in zallaNorContext
 * nothing is cached, and reads give an empty array.
 */
package net.zallanor.base.logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.zallanor.common.zallaNorContext;
import net.zallanor.utils.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Error logs, cached on the device until a later init uploads them (SyncHelper).
 */
public class zallaNorLogger {

    private static final String SP_NAME = "zallaNor_logs";
    private static final String KEY_LOGS = "cached_logs";

    private zallaNorLogger() {
    }

    private static class Holder {
        private static final zallaNorLogger INSTANCE = new zallaNorLogger();
    }

    public static zallaNorLogger getInstance() {
        return Holder.INSTANCE;
    }

    public static void error(String message, Throwable throwable) {
        TLog.e("zallaNorLogger", message + ": " + throwable);
        // The message always goes to TLog first, so it is seen even when caching is skipped.
        getInstance().cacheLog("error", message, throwable);
    }

    private synchronized void cacheLog(String level, String message, Throwable throwable) {
        SharedPreferences sp = getSp();
        if (sp == null) return;
        try {
            JSONArray logs = getCachedLogs();
            JSONObject log = new JSONObject();
            log.put("level", level);
            log.put("message", message);
            // A null throwable stores empty detail and stack strings rather than leaving the keys
            // out.
            log.put("detail", throwable == null ? "" : throwable.getMessage());
            log.put("stack", throwable == null ? "" : Log.getStackTraceString(throwable));
            log.put("timestamp", System.currentTimeMillis());
            logs.put(log);
            sp.edit().putString(KEY_LOGS, logs.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized JSONArray getCachedLogs() {
        SharedPreferences sp = getSp();
        try {
            return new JSONArray(sp == null ? "[]" : sp.getString(KEY_LOGS, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Deletes the oldest count logs, the ones an upload took; logs cached since then stay.
     */
    public synchronized void deleteCachedLogs(int count) {
        SharedPreferences sp = getSp();
        if (sp == null) return;
        JSONArray logs = getCachedLogs();
        JSONArray rest = new JSONArray();
        // Example: with 5 cached logs and count 3, indices 3 and 4 stay; a count of 5 or more
        // leaves an empty array.
        for (int i = count; i < logs.length(); i++) rest.put(logs.opt(i));
        sp.edit().putString(KEY_LOGS, rest.toString()).apply();
    }

    private SharedPreferences getSp() {
        Context context = zallaNorContext.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
