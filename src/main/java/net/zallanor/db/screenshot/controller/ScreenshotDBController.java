/*
 * Reads and writes screenshot records in the table owned by ScreenshotDBHelper, through one lazily
 * built instance. Rows are inserted by storeScreenshot and later found by their saved file path,
 * which the single-record lookup, update and delete all use as the key; getScreenshotsByPageId
 * lists the paths stored for a page id. getScreenshotValue is the one place that maps arguments to
 * columns, so inserts and updates derive the file name and mode the same way. Every query method
 * catches any exception, prints it, and falls back to null, an empty list, or no change.
 */
package net.zallanor.db.screenshot.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zallanor.data.model.ScreenshotDBEntity;
import net.zallanor.db.screenshot.ScreenshotDBHelper;
import net.zallanor.db.screenshot.table.ScreenshotTable;

public class ScreenshotDBController {

  /**
   * Taken when the controller singleton is built, so the helper's LazyHolder, and its read of the
   * context, run on the first ScreenshotDBController.getInstance call.
   */
  private final ScreenshotDBHelper dbHelper = ScreenshotDBHelper.getInstance();

  private static final class LazyHolder {
    static final ScreenshotDBController INSTANCE = new ScreenshotDBController();
  }

  public static ScreenshotDBController getInstance() {
    return ScreenshotDBController.LazyHolder.INSTANCE;
  }

  /**
   * Clear database
   */
  public void clearScreenshotDatabase() {
    dbHelper.clearDatabase();
  }

  /**
   * Adds a new row on each call, and the result of insert is not checked. A call that repeats an
   * already stored timestamp adds no row, because create_time is UNIQUE.
   */
  public void storeScreenshot(String pageId, long screenshotTimeStamp, String filePath,
      String relatedCodes, boolean isAutoScreenshot) {
    final SQLiteDatabase database = dbHelper.getWritableDatabase();
    database.insert(ScreenshotTable.TABLE_NAME, null,
        getScreenshotValue(pageId, screenshotTimeStamp, filePath, relatedCodes, isAutoScreenshot));
  }

  private ContentValues getScreenshotValue(String pageId, long screenshotTimeStamp, String filePath,
      String relatedCodes, boolean isAutoScreenshot) {
    final ContentValues values = new ContentValues();
    values.put(ScreenshotTable.Columns.PANEL_ID, pageId);
    // The file name is derived rather than passed in: page "home" at timestamp 42 gives "home_42".
    // A null pageId gives "null_42" through string concatenation.
    values.put(ScreenshotTable.Columns.FILE_NAME, pageId + "_" + screenshotTimeStamp);
    values.put(ScreenshotTable.Columns.CREATE_TIME, screenshotTimeStamp);
    values.put(ScreenshotTable.Columns.SAVED_PATH, filePath);
    values.put(ScreenshotTable.Columns.RELATED_CODES, relatedCodes);
    // true maps to SCREENSHOT_MODE_AUTO (2) and false to SCREENSHOT_MODE_MANUAL (1).
    final int screenshotMode =
        isAutoScreenshot ? ScreenshotTable.SCREENSHOT_MODE_AUTO : ScreenshotTable.SCREENSHOT_MODE_MANUAL;
    values.put(ScreenshotTable.Columns.SCREENSHOT_MODE, screenshotMode);
    return values;
  }

  private ScreenshotDBController() {
  }

  /**
   * Returns null for an empty path, for no matching row, or for any exception. If several rows
   * share the path, only the first one the cursor yields is used. SAVED_PATH itself is not copied
   * into the entity.
   */
  public ScreenshotDBEntity getTargetScreenshotInfo(String absolutePath) {
    ScreenshotDBEntity image = null;
    if (TextUtils.isEmpty(absolutePath)) {
      return image;
    }
    Cursor cursor = null;
    try {
      final SQLiteDatabase database = dbHelper.getReadableDatabase();
      cursor = database.query(
          ScreenshotTable.TABLE_NAME,
          null,
          ScreenshotTable.Columns.SAVED_PATH + " = ?",
          new String[] {absolutePath},
          null,
          null,
          null);
      if (!cursor.moveToFirst()) {
        return image;
      }
      final String fileName = cursor.getString(
          cursor.getColumnIndex(ScreenshotTable.Columns.FILE_NAME));
      final String pageId = cursor.getString(
          cursor.getColumnIndex(ScreenshotTable.Columns.PANEL_ID));
      final long createTime = cursor.getLong(
          cursor.getColumnIndex(ScreenshotTable.Columns.CREATE_TIME));
      final String codes = cursor.getString(
          cursor.getColumnIndex(ScreenshotTable.Columns.RELATED_CODES));
      final int screenshotMode = cursor.getInt(
          cursor.getColumnIndex(ScreenshotTable.Columns.SCREENSHOT_MODE));
      image = new ScreenshotDBEntity(fileName, pageId, createTime, codes, screenshotMode);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return image;
  }

  /**
   * Reads the page id, timestamp and mode of the first matching row, then writes every column back
   * through getScreenshotValue. As a result FILE_NAME is rebuilt from those same values and only
   * RELATED_CODES takes a new value. The update applies to every row with that path.
   */
  public void updateRelatedCodes(String absolutePath, String newRelatedCodes) {
    if (TextUtils.isEmpty(absolutePath)) {
      return;
    }
    Cursor cursor = null;
    try {
      final SQLiteDatabase database = dbHelper.getReadableDatabase();
      cursor = database.query(
          ScreenshotTable.TABLE_NAME,
          null,
          ScreenshotTable.Columns.SAVED_PATH + " = ?",
          new String[] {absolutePath},
          null,
          null,
          null);
      if (cursor.moveToFirst()) {
        final String pageId = cursor.getString(
            cursor.getColumnIndex(ScreenshotTable.Columns.PANEL_ID));
        final long createTime = cursor.getLong(
            cursor.getColumnIndex(ScreenshotTable.Columns.CREATE_TIME));
        final int screenshotMode = cursor.getInt(
            cursor.getColumnIndex(ScreenshotTable.Columns.SCREENSHOT_MODE));
        // Turns the stored int back into the boolean that getScreenshotValue expects; any value
        // other than 2 is rewritten as manual (1).
        final boolean isAutoScreenshot = screenshotMode == ScreenshotTable.SCREENSHOT_MODE_AUTO;
        database.update(
            ScreenshotTable.TABLE_NAME,
            getScreenshotValue(pageId, createTime, absolutePath, newRelatedCodes,
                isAutoScreenshot),
            ScreenshotTable.Columns.SAVED_PATH + " = ?",
            new String[] {absolutePath});
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * The delete runs only after the query finds a match, so an unknown path touches nothing. When
   * it does run, every row with that path is removed.
   */
  public void deleteScreenshotRecord(String absolutePath) {
    if (TextUtils.isEmpty(absolutePath)) {
      return;
    }
    Cursor cursor = null;
    try {
      final SQLiteDatabase database = dbHelper.getReadableDatabase();
      cursor = database.query(
          ScreenshotTable.TABLE_NAME,
          null,
          ScreenshotTable.Columns.SAVED_PATH + " = ?",
          new String[] {absolutePath},
          null,
          null,
          null);
      if (cursor.moveToFirst()) {
        database.delete(
            ScreenshotTable.TABLE_NAME,
            ScreenshotTable.Columns.SAVED_PATH + " = ?",
            new String[] {absolutePath});
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Paths come back in cursor order, since the query has no ORDER BY. The list is empty for an
   * empty pageId, for no rows, or for an error before the first row; an error partway through
   * keeps the paths already collected.
   */
  public List<String> getScreenshotsByPageId(String pageId) {
    final List<String> screenshotsPath = new ArrayList<>();
    if (TextUtils.isEmpty(pageId)) {
      return screenshotsPath;
    }
    Cursor cursor = null;
    try {
      final SQLiteDatabase database = dbHelper.getReadableDatabase();
      cursor = database.query(
          ScreenshotTable.TABLE_NAME,
          null,
          ScreenshotTable.Columns.PANEL_ID + " = ?",
          new String[] {pageId},
          null,
          null,
          null);
      if (cursor.moveToFirst()) {
        while (!cursor.isAfterLast()) {
          final String savedPath = cursor.getString(cursor.getColumnIndex(ScreenshotTable.Columns.SAVED_PATH));
          screenshotsPath.add(savedPath);
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return screenshotsPath;
  }
}
