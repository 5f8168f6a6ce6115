/*
 * Records text-overflow measurements, one row per key of page id, string id, language and file
 * version, and exports them as JSON. storeOverflowInfo looks for a row with that key. If there is
 * none it inserts a full row with count 1; otherwise it only raises the stored count by one. The
 * language is always the constant Const.TARGET_LAN itself, and the version is the SpUtil string
 * stored under that key. Lookups, updates and inserts must build these two values the same way, or
 * repeats would not be found. getOverflowResults dumps every row, whatever its key, into a
 * JSONArray.
 */
package net.zallanor.db.overflow.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zallanor.common.Const;
import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.db.overflow.OverflowDBHelper;
import net.zallanor.db.overflow.table.OverflowTable;
import net.zallanor.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverflowDBController {

    /**
     * Taken from the helper singleton at construction, so the first controller access also opens
     * the helper's initialisation path.
     */
    private final OverflowDBHelper dbHelper;
    /**
     * Four placeholders, in the order page id, string id, language, version. getCursor and the
     * update in storeOverflowInfo both pass their arguments in exactly this order.
     */
    private final String querySelection = new StringBuilder()
            .append(OverflowTable.Columns.PAGE_ID).append(" =? ")
            .append(" AND ").append(OverflowTable.Columns.STRING_ID).append(" =? ")
            .append(" AND ").append(OverflowTable.Columns.LANGUAGE).append(" =? ")
            .append(" AND ").append(OverflowTable.Columns.FILE_VERSION).append(" =? ").toString();

    private OverflowDBController() {
        this.dbHelper = OverflowDBHelper.getInstance();
    }

    /**
     * Returns a cursor already placed on the first matching row, or null after closing an empty
     * one. A non-null cursor belongs to the caller, who must close it. If several rows match, only
     * the first is ever read here.
     */
    private Cursor getCursor(String pageId, String stringId){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The language argument is the constant itself, not a stored value. The version is
        // whatever SpUtil holds under that same constant.
        String selectionArgs[] = new String[]{pageId, stringId, Const.TARGET_LAN,
                SpUtil.getInstance().getString(Const.TARGET_LAN)};
        Cursor cursor = db.query(OverflowTable.TABLE_NAME, null, querySelection, selectionArgs, null, null, null);

        if (cursor!= null && cursor.moveToNext()){
            return cursor;
        }else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * insert or update overflow info
     * @param checkOverflowConfig
     */
    public void storeOverflowInfo(CheckOverflowConfig checkOverflowConfig) {
        // A non-null cursor means a row with this key exists, and it is already placed on that
        // row.
        Cursor cursor = getCursor(checkOverflowConfig.getPageId(), checkOverflowConfig.getStringId());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //first record
        if (cursor == null) {
            // No _ID is supplied and no other column is unique, so this adds a new row. Its count
            // is 1.
            db.insertWithOnConflict(OverflowTable.TABLE_NAME, null, getOverflowContentValue(checkOverflowConfig), SQLiteDatabase.CONFLICT_REPLACE);
        }else{
            //existing record: increase the overflow count
            String selectionArgs[] = new String[]{checkOverflowConfig.getPageId(), checkOverflowConfig.getStringId(), Const.TARGET_LAN,
                    SpUtil.getInstance().getString(Const.TARGET_LAN)};
            // Only the count column is changed, so the stored content, sizes and font fields keep
            // the values from the first insert. Every row matching the key gets the same new
            // count.
            ContentValues contentValues = new ContentValues();
            // Worked example: a stored count of 3 becomes 4.
            contentValues.put(OverflowTable.Columns.OVERFLOW_COUNT, getOverflowCount(cursor));
            // A failing update is printed and swallowed. The finally block closes the cursor,
            // which on this path is always non-null.
            try {
                db.update(OverflowTable.TABLE_NAME, contentValues, querySelection, selectionArgs);
            } catch (Exception e) {
               e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
    }

    /**
     * 组合插入数据
     *
     * @param checkOverflowConfig
     * @return
     */
    private ContentValues getOverflowContentValue(CheckOverflowConfig checkOverflowConfig) {
        // _ID is left for SQLite to assign. Booleans are stored as 1 or 0, and the count starts at
        // 1. Language and version are built exactly as in getCursor, so the next store for the
        // same string finds this row.
        ContentValues cv = new ContentValues();
        cv.put(OverflowTable.Columns.PAGE_ID, checkOverflowConfig.getPageId());
        cv.put(OverflowTable.Columns.STRING_ID, checkOverflowConfig.getStringId());
        cv.put(OverflowTable.Columns.LANGUAGE, Const.TARGET_LAN);
        cv.put(OverflowTable.Columns.FILE_VERSION, SpUtil.getInstance().getString(Const.TARGET_LAN));
        cv.put(OverflowTable.Columns.STRING_CONTENT, checkOverflowConfig.getStringRealContent());
        cv.put(OverflowTable.Columns.DEFAULT_WIDTH, checkOverflowConfig.getDesignWidth());
        cv.put(OverflowTable.Columns.DEFAULT_HEIGHT, checkOverflowConfig.getDesignHeight());
        cv.put(OverflowTable.Columns.REAL_WIDTH, checkOverflowConfig.getMeasuredWidth());
        cv.put(OverflowTable.Columns.REAL_HEIGHT, checkOverflowConfig.getMeasuredHeight());
        cv.put(OverflowTable.Columns.OVERFLOW_COUNT, 1);
        cv.put(OverflowTable.Columns.FONT_FAMILY, checkOverflowConfig.getFontFamily());
        cv.put(OverflowTable.Columns.FONT_SIZE, checkOverflowConfig.getFontSize());
        cv.put(OverflowTable.Columns.LINE_SPACING, checkOverflowConfig.getLineSpacing());
        cv.put(OverflowTable.Columns.TEXT_ALIGN, checkOverflowConfig.getTextAlign());
        cv.put(OverflowTable.Columns.IS_BOLD, checkOverflowConfig.isBold() ? 1 : 0);
        cv.put(OverflowTable.Columns.IS_ITALIC, checkOverflowConfig.isItalic() ? 1 : 0);
        cv.put(OverflowTable.Columns.IS_MULTIPLE_LINE, checkOverflowConfig.isMultipleLine() ? 1 : 0);
        return cv;
    }

    /**
     * 获取overflow次数
     *
     * @param cursor
     * @return
     */
    private int getOverflowCount(Cursor cursor) {
        // This null branch is not reached from storeOverflowInfo, which only passes a cursor it
        // has checked for null.
        if (cursor == null) {
            return 1;
        } else {
            // Reads the count from the cursor's current row and adds one; for example, 4 gives 5.
            // The column is present because the query selects all columns.
            return cursor.getInt(cursor.getColumnIndex(OverflowTable.Columns.OVERFLOW_COUNT)) + 1;
        }
    }

    /**
     * Hands off to the helper's synchronized clearDatabase.
     */
    public void clearOverflowDatabase(){
        dbHelper.clearDatabase();
    }

    private static final class LazyHolder {
        static final OverflowDBController INSTANCE = new OverflowDBController();
    }
    public static OverflowDBController getInstance() {
        return LazyHolder.INSTANCE;
    }


    /**
     * An empty table gives an empty array. If a read fails part way, the error is printed and the
     * rows read so far are still returned.
     */
    public JSONArray getOverflowResults(){
        JSONArray overflowResultArray = new JSONArray();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(OverflowTable.TABLE_NAME, null, null, null, null, null, null);
            // moveToFirst returns false when there are no rows, so the loop is skipped.
            if (cursor != null && cursor.moveToFirst()){
                while (!cursor.isAfterLast()){
                    overflowResultArray.put(getOverflowJsonObject(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return overflowResultArray;
    }

    /**
     * The JSON keys are the column names. The count and the flags are read as ints, everything
     * else as strings. Android's JSONObject.put with a null value removes the key, so NULL columns
     * are left out. A JSONException leaves the object partly filled and still returns it.
     */
    private JSONObject getOverflowJsonObject(Cursor cursor) {
        JSONObject element = new JSONObject();

        try {
            element.put("uiId", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.PAGE_ID)));
            element.put("stringId", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.STRING_ID)));
            element.put("language", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.LANGUAGE)));
            element.put("publishVersion", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.FILE_VERSION)));
            element.put("stringContent", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.STRING_CONTENT)));
            element.put("defaultWidth", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.DEFAULT_WIDTH)));
            element.put("defaultHeight", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.DEFAULT_HEIGHT)));
            element.put("realWidth", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.REAL_WIDTH)));
            element.put("realHeight", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.REAL_HEIGHT)));
            element.put("overflowCount", cursor.getInt(cursor.getColumnIndex(OverflowTable.Columns.OVERFLOW_COUNT)));
            element.put("fontFamily", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.FONT_FAMILY)));
            element.put("fontSize", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.FONT_SIZE)));
            element.put("lineSpacing", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.LINE_SPACING)));
            element.put("textAlign", cursor.getString(cursor.getColumnIndex(OverflowTable.Columns.TEXT_ALIGN)));
            element.put("isBold", cursor.getInt(cursor.getColumnIndex(OverflowTable.Columns.IS_BOLD)));
            element.put("isItalic", cursor.getInt(cursor.getColumnIndex(OverflowTable.Columns.IS_ITALIC)));
            element.put("isMultipleLine", cursor.getInt(cursor.getColumnIndex(OverflowTable.Columns.IS_MULTIPLE_LINE)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }
}
