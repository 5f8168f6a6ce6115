/*
 * Holds the constant table name and column keys for one table, with the same five column names as
 * EvaluateSamplingTable but a different table name.
 */
package net.zallanor.db.sampling.table;

import android.provider.BaseColumns;

public interface SamplingTable {
    String TABLE_NAME = "sampling_table";

    interface Columns extends BaseColumns {
        String CODE = "code";
        String VALUE = "value";
        String COUNT = "count";
        String TAGS = "tags";
        String LANGUAGE = "language";
    }
}
