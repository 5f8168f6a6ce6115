/*
 * Holds the constant table name and column keys for one table; Columns adds five names to the _ID
 * and _COUNT keys inherited from BaseColumns.
 */
package net.zallanor.db.sampling.table;

import android.provider.BaseColumns;

public interface EvaluateSamplingTable {

    String TABLE_NAME = "evaluate_sampling_table";

    interface Columns extends BaseColumns{
        String CODE = "code";
        String VALUE = "value";
        String COUNT = "count";
        String TAGS = "tags";
        String LANGUAGE = "language";
    }
}
