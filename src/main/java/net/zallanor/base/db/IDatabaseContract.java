package net.zallanor.base.db;

import java.util.List;

/**
 * Describes one database: its name, version, tables and upgrade steps.
 */
public interface IDatabaseContract {

    int getDatabaseVersion();

    String getDatabaseName();

    List<String> getCreateTableQueries();

    List<IMigrateContract> getMigratorsForUpgrade(int oldDbVersion);

    List<String> getTableNames();

    String getTag();
}
