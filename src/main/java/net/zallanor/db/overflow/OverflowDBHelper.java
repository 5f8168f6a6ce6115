/*
 * Keeps the SQLite helper for text-overflow records, which holds a single table built from the
 * column names in OverflowTable. The helper is a lazily created singleton. Its contract reports
 * the database name, version 2, the one create query and the one table name. For any upgrade it
 * returns one DropAndCreateDatabaseHelper that is given this same contract. clearDatabase passes
 * the writable database to the base class's dropAndCreateAllTables.
 */
package net.zallanor.db.overflow;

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
import net.zallanor.db.overflow.table.OverflowTable;

public class OverflowDBHelper extends BaseSQLiteHelper {

    /**
     * _ID is the only key, an autoincrementing primary key. OVERFLOW_COUNT is the only INTEGER
     * column, so the 1/0 flags and the sizes the controller writes land in TEXT columns. SQLite's
     * type affinity stores them as text, and the controller's getInt converts them back when
     * reading.
     */
    private static final String CREATE_TRANS_TABLE =
            (new StringBuilder())
                    .append("CREATE TABLE ")
                    .append(OverflowTable.TABLE_NAME)
                    .append(" (")
                    .append(OverflowTable.Columns._ID)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(OverflowTable.Columns.PAGE_ID)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.STRING_ID)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.STRING_CONTENT)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.LANGUAGE)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.FILE_VERSION)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.OVERFLOW_COUNT)
                    .append(" INTEGER, ")
                    .append(OverflowTable.Columns.DEFAULT_HEIGHT)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.REAL_HEIGHT)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.DEFAULT_WIDTH)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.REAL_WIDTH)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.FONT_FAMILY)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.FONT_SIZE)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.LINE_SPACING)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.TEXT_ALIGN)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.IS_BOLD)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.IS_ITALIC)
                    .append(" TEXT, ")
                    .append(OverflowTable.Columns.IS_MULTIPLE_LINE)
                    .append(" TEXT")
                    .append(");")
                    .toString();

    /**
     * Private, so the LazyHolder field is the only instance.
     */
    private OverflowDBHelper(Context context, IDatabaseContract iDatabaseContract) {
        super(context, iDatabaseContract);
    }

    /**
     * The first call initialises LazyHolder, and the JVM runs that initialisation once and
     * thread-safely. Later calls return the same helper.
     */
    public static OverflowDBHelper getInstance() {
       return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        /**
         * zallaNorContext must already hold a Context before the first getInstance() call,
         * because the holder reads it during class initialisation.
         */
        static final OverflowDBHelper INSTANCE = new OverflowDBHelper(zallaNorContext.getInstance().getContext(),
                new IDatabaseContract() {
                    @Override
                    public int getDatabaseVersion() {
                        return 2;
                    }


                    @Override
                    public String getDatabaseName() {
                        return "OverflowDB";
                    }


                    @Override
                    public List<String> getCreateTableQueries() {
                        // An immutable one-element list, since the database has a single table.
                        return Collections.singletonList(CREATE_TRANS_TABLE);
                    }

                    // The dbVersion argument is ignored. Whatever the old version, the list holds
                    // exactly one DropAndCreateDatabaseHelper built over this same contract, so it
                    // sees the same create query and table name. A new list is built on every
                    // call.
                    @Override
                    public List<IMigrateContract> getMigratorsForUpgrade(int dbVersion) {
                        List<IMigrateContract> databaseMigrating = new ArrayList<>();
                        databaseMigrating.add(new DropAndCreateDatabaseHelper(this));
                        return databaseMigrating;
                    }


                    @Override
                    public List<String> getTableNames() {
                        return Collections.singletonList(OverflowTable.TABLE_NAME);
                    }

                    @Override
                    public String getTag() {
                        return "go2global_db";
                    }
                });
    }


    /**
     * Synchronized on the helper singleton, so two concurrent clears cannot interleave their
     * drop-and-create steps.
     */
    public synchronized void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        dropAndCreateAllTables(db);
    }

}
