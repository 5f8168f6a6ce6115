/*
 * Keeps lookup counts in two SQLite tables through a singleton helper. storeCodeRetrieved picks
 * the table by its flag, then either raises the count of the existing row for the code and current
 * target language or inserts a new row with count one; it refreshes the stored value and user tags
 * each time. getStatisticResult reads both tables into one JSON array and marks each row with its
 * source, while getSamplingLanguage reads a language back from the stored rows. Query and write
 * errors are printed and swallowed, so callers get a partial array or an unwritten count rather
 * than an exception.
 */
package net.zallanor.db.sampling.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zallanor.common.Const;
import net.zallanor.common.UserProfile;
import net.zallanor.db.sampling.SamplingDBHelper;
import net.zallanor.db.sampling.table.EvaluateSamplingTable;
import net.zallanor.db.sampling.table.SamplingTable;
import net.zallanor.logic.local.MemoryManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counts the codes looked up, one row per code and language: the sampling table for sampled
 * lookups, the evaluation table while the evaluate function is on.
 */
public class SamplingDBController {

    private final SamplingDBHelper dbHelper = SamplingDBHelper.getInstance();

    /**
     * Matches one row by code and language; the query and the update in storeCodeRetrieved both
     * use it with the same two arguments, so the update touches only the row just read.
     */
    private final String querySelection = SamplingTable.Columns.CODE + " =? AND " + SamplingTable.Columns.LANGUAGE + " =? ";

    private SamplingDBController() {
    }

    /**
     * The holder class loads on the first getInstance call, so the JVM's class initialization
     * builds the single instance once and thread-safely.
     */
    private static final class LazyHolder {
        static final SamplingDBController INSTANCE = new SamplingDBController();
    }

    public static SamplingDBController getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Synchronized so the read-then-write pair is not interleaved between threads on this
     * instance; otherwise two lookups of a new code could both miss the row and insert twice, or
     * both read count 3 and write 4.
     */
    public synchronized void storeCodeRetrieved(boolean isEvaluate, String code) {
        String tableName = isEvaluate ? EvaluateSamplingTable.TABLE_NAME : SamplingTable.TABLE_NAME;
        String[] selectionArgs = new String[]{code, Const.TARGET_LAN};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try (Cursor cursor = db.query(tableName, null, querySelection, selectionArgs, null, null, null)) {
            ContentValues values = new ContentValues();
            // The pack's current text is stored again on every lookup, and a code missing from the
            // pack is stored as an empty string.
            String value = MemoryManager.getInstance().getString(code);
            values.put(SamplingTable.Columns.VALUE, value == null ? "" : value);
            values.put(SamplingTable.Columns.TAGS, UserProfile.USER_TAG);
            // Existing row: the count goes up by one, for example a stored 3 becomes 4, and value
            // and tags are overwritten.
            if (cursor.moveToFirst()) {
                values.put(SamplingTable.Columns.COUNT, cursor.getInt(cursor.getColumnIndexOrThrow(SamplingTable.Columns.COUNT)) + 1);
                db.update(tableName, values, querySelection, selectionArgs);
            } else {
                // New row: code and language join the values and the count starts at 1.
                values.put(SamplingTable.Columns.CODE, code);
                values.put(SamplingTable.Columns.LANGUAGE, Const.TARGET_LAN);
                values.put(SamplingTable.Columns.COUNT, 1);
                db.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearSamplingDatabase() {
        dbHelper.clearDatabase();
    }

    /**
     * Every row of both tables; "isEvaluate" tells which table a row came from.
     */
    public JSONArray getStatisticResult() {
        // Sampling rows come first, then evaluation rows; appendRows catches its own errors, so a
        // failing table is skipped and the other is still read.
        JSONArray result = new JSONArray();
        appendRows(result, SamplingTable.TABLE_NAME, false);
        appendRows(result, EvaluateSamplingTable.TABLE_NAME, true);
        return result;
    }

    private void appendRows(JSONArray result, String tableName, boolean isEvaluate) {
        // Full-table scan with no ordering, so rows arrive in whatever order SQLite returns them.
        try (Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                row.put("code", cursor.getString(cursor.getColumnIndexOrThrow(SamplingTable.Columns.CODE)));
                row.put("value", cursor.getString(cursor.getColumnIndexOrThrow(SamplingTable.Columns.VALUE)));
                row.put("count", cursor.getInt(cursor.getColumnIndexOrThrow(SamplingTable.Columns.COUNT)));
                row.put("tags", cursor.getString(cursor.getColumnIndexOrThrow(SamplingTable.Columns.TAGS)));
                row.put("language", cursor.getString(cursor.getColumnIndexOrThrow(SamplingTable.Columns.LANGUAGE)));
                row.put("isEvaluate", isEvaluate);
                result.put(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The language of the stored rows, or the current target language when there are none.
     */
    public String getSamplingLanguage() {
        String[] columns = {SamplingTable.Columns.LANGUAGE};
        // The sampling table is checked before the evaluation table, and only one row is read from
        // each (limit "1"). If rows hold several languages, the answer is whichever row SQLite
        // returns first.
        for (String tableName : new String[]{SamplingTable.TABLE_NAME, EvaluateSamplingTable.TABLE_NAME}) {
            try (Cursor cursor = dbHelper.getReadableDatabase().query(tableName, columns, null, null, null, null, null, "1")) {
                if (cursor.moveToFirst()) return cursor.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when both tables are empty or could not be read.
        return Const.TARGET_LAN;
    }
}
