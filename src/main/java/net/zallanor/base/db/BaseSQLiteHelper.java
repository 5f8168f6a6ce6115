/*
 * Opens a SQLite database described by an IDatabaseContract. The contract gives the name and
 * version, and its create queries run once when the file is first made. When the version rises,
 * each migrator the contract returns for the old version runs in list order.
 */
package net.zallanor.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.zallanor.utils.TLog;

public class BaseSQLiteHelper extends SQLiteOpenHelper {

    private final IDatabaseContract mContract;

    public BaseSQLiteHelper(Context context, IDatabaseContract contract) {
        super(context, contract.getDatabaseName(), null, contract.getDatabaseVersion());
        mContract = contract;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String query : mContract.getCreateTableQueries()) {
            db.execSQL(query);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TLog.e(mContract.getTag(), mContract.getDatabaseName() + " upgrade " + oldVersion + " -> " + newVersion);
        for (IMigrateContract migrator : mContract.getMigratorsForUpgrade(oldVersion)) {
            migrator.migrate(db);
        }
    }

    /**
     * Drops and recreates every table the contract names, losing all their rows.
     */
    protected void dropAndCreateAllTables(SQLiteDatabase db) {
        new DropAndCreateDatabaseHelper(mContract).migrate(db);
    }
}
