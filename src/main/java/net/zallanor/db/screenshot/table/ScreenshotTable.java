/*
 * Defines the screenshot table name, six column keys plus BaseColumns._ID, and the two values
 * stored in SCREENSHOT_MODE: 1 for manual and 2 for auto.
 */
package net.zallanor.db.screenshot.table;

import android.provider.BaseColumns;

public interface ScreenshotTable {

    String TABLE_NAME = "screenshot_table";

    int SCREENSHOT_MODE_MANUAL = 1;

    int SCREENSHOT_MODE_AUTO = 2;

    interface Columns extends BaseColumns {
        String PANEL_ID = "panel_id";
        String FILE_NAME = "file_name";
        String CREATE_TIME = "create_time";
        String SAVED_PATH = "saved_path";
        String RELATED_CODES = "related_codes";
        String SCREENSHOT_MODE = "screenshot_mode";
    }
}
