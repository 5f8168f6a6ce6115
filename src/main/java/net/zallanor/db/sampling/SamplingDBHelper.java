/*
 * Lazily builds a single helper for the SamplingDB database, version 1, whose two tables are
 * created from one shared schema. The instance takes the context zallaNorContext holds at the
 * first getInstance call and keeps it from then on. Any upgrade, like clearDatabase, drops both
 * tables and creates them again, so stored rows survive neither.
 */
package net.zallanor.db.sampling;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.zallanor.base.db.BaseSQLiteHelper;
import net.zallanor.base.db.DropAndCreateDatabaseHelper;
import net.zallanor.base.db.IDatabaseContract;
import net.zallanor.base.db.IMigrateContract;
import net.zallanor.common.zallaNorContext;
import net.zallanor.db.sampling.table.EvaluateSamplingTable;
import net.zallanor.db.sampling.table.SamplingTable;

/**
 * SQLite helper for the sampling and evaluation tables, which share their columns.
 */
public class SamplingDBHelper extends BaseSQLiteHelper {

    /**
     * Both tables are built from this, so a column change here applies to both at once.
     */
    private static String createTable(String tableName) {
        return "CREATE TABLE " + tableName + " ("
                + SamplingTable.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SamplingTable.Columns.CODE + " TEXT, "
                + SamplingTable.Columns.VALUE + " TEXT, "
                + SamplingTable.Columns.COUNT + " INTEGER, "
                + SamplingTable.Columns.TAGS + " TEXT, "
                + SamplingTable.Columns.LANGUAGE + " TEXT"
                + ");";
    }

    private SamplingDBHelper(Context context, IDatabaseContract contract) {
        super(context, contract);
    }

    /**
     * The holder class loads on the first getInstance, so the context is read at that moment;
     * getInstance should come after zallaNorContext has a context.
     */
    private static class LazyHolder {
        static final SamplingDBHelper INSTANCE = new SamplingDBHelper(zallaNorContext.getInstance().getContext(),
                new IDatabaseContract() {
                    @Override
                    public int getDatabaseVersion() {
                        // Raising this makes onUpgrade run the drop-and-create step on existing
                        // installs.
                        return 1;
                    }

                    @Override
                    public String getDatabaseName() {
                        return "SamplingDB";
                    }

                    @Override
                    public List<String> getCreateTableQueries() {
                        return Arrays.asList(createTable(SamplingTable.TABLE_NAME), createTable(EvaluateSamplingTable.TABLE_NAME));
                    }

                    @Override
                    public List<IMigrateContract> getMigratorsForUpgrade(int oldDbVersion) {
                        // The same single step is returned for any old version; this is the
                        // contract itself, so the drop covers getTableNames.
                        return Collections.<IMigrateContract>singletonList(new DropAndCreateDatabaseHelper(this));
                    }

                    @Override
                    public List<String> getTableNames() {
                        // Should list every table the create queries make. A table missing here is
                        // not dropped, and its CREATE TABLE then fails because the table still
                        // exists.
                        return Arrays.asList(SamplingTable.TABLE_NAME, EvaluateSamplingTable.TABLE_NAME);
                    }

                    @Override
                    public String getTag() {
                        return "go2global_db";
                    }
                });
    }

    public static SamplingDBHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Synchronized on the helper so two clears cannot interleave; opening the database writable
     * may create or upgrade the file first.
     */
    public synchronized void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        dropAndCreateAllTables(db);
    }
}
