/*
 * Provides one SQLite helper for the screenshot table, built lazily from the application context
 * that zallaNorContext holds. Its anonymous contract gives BaseSQLiteHelper the database name,
 * version 2, the single CREATE statement and the table list. For upgrades it returns one
 * DropAndCreateDatabaseHelper migrator built from that same contract. ScreenshotDBController
 * reaches the helper through getInstance and calls clearDatabase to reset the table.
 */
package net.zallanor.db.screenshot;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zallanor.base.db.BaseSQLiteHelper;
import net.zallanor.base.db.DropAndCreateDatabaseHelper;
import net.zallanor.base.db.IDatabaseContract;
import net.zallanor.base.db.IMigrateContract;
import net.zallanor.common.zallaNorContext;
import net.zallanor.db.screenshot.table.ScreenshotTable;

public class ScreenshotDBHelper extends BaseSQLiteHelper {

  /**
   * CREATE_TIME is UNIQUE, so SQLiteDatabase.insert returns -1 for a second row with an already
   * stored timestamp. SAVED_PATH, the column the controller looks rows up by, has no constraint.
   */
  private static final String CREATE_TRANS_TABLE = "CREATE TABLE "
      + ScreenshotTable.TABLE_NAME + " ("
      + ScreenshotTable.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

      + ScreenshotTable.Columns.PANEL_ID + " TEXT, "

      + ScreenshotTable.Columns.FILE_NAME + " TEXT, "

      + ScreenshotTable.Columns.CREATE_TIME + " INTEGER UNIQUE, "

      + ScreenshotTable.Columns.SAVED_PATH + " TEXT, "

      + ScreenshotTable.Columns.RELATED_CODES + " TEXT, "

      + ScreenshotTable.Columns.SCREENSHOT_MODE + " INTEGER"
      + ");";

  private ScreenshotDBHelper(Context context,
      IDatabaseContract databaseContract) {
    super(context, databaseContract);
  }

  /**
   * Built on the first getInstance call. The context is read from zallaNorContext at that moment,
   * so zallaNorCore.init must have set it first.
   */
  private static class LazyHolder {
    static final ScreenshotDBHelper INSTANCE =
        new ScreenshotDBHelper(zallaNorContext.getInstance().getContext(),
            new IDatabaseContract() {
              @Override
              public int getDatabaseVersion() {
                return 2;
              }

              @Override
              public String getDatabaseName() {
                return "ScreenshotDB";
              }

              @Override
              public List<String> getCreateTableQueries() {
                return Collections.singletonList(CREATE_TRANS_TABLE);
              }

              @Override
              public List<IMigrateContract> getMigratorsForUpgrade(int oldDbVersion) {
                List<IMigrateContract> contractList = new ArrayList<>();
                contractList.add(new DropAndCreateDatabaseHelper(this));
                return contractList;
              }

              @Override
              public List<String> getTableNames() {
                return Collections.singletonList(ScreenshotTable.TABLE_NAME);
              }

              @Override
              public String getTag() {
                return "go2global_db";
              }
            });
  }

  public static ScreenshotDBHelper getInstance() {
    return LazyHolder.INSTANCE;
  }

  /**
   * Synchronized on the helper instance so concurrent clears run one at a time. The writable
   * database is opened first and then passed to the inherited dropAndCreateAllTables.
   */
  public synchronized void clearDatabase() {
    final SQLiteDatabase database = getWritableDatabase();
    dropAndCreateAllTables(database);
  }
}
