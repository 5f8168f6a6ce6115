package net.zallanor.base.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of a database upgrade.
 */
public interface IMigrateContract {

    void migrate(SQLiteDatabase db);
}
