package net.zallanor.base.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade step that drops the contract's tables and creates them again, losing their rows.
 */
public class DropAndCreateDatabaseHelper implements IMigrateContract {

    private final IDatabaseContract mContract;

    public DropAndCreateDatabaseHelper(IDatabaseContract contract) {
        mContract = contract;
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        for (String tableName : mContract.getTableNames()) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
        for (String query : mContract.getCreateTableQueries()) {
            db.execSQL(query);
        }
    }
}
