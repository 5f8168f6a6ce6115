/*
 * Names the overflow table and its columns. The same strings serve as SQL column names and, in the
 * controller, as JSON keys. Columns extends BaseColumns, which supplies the _ID column used as the
 * primary key.
 */
package net.zallanor.db.overflow.table;

import android.provider.BaseColumns;

public interface OverflowTable {

    String TABLE_NAME = "overflow_table";

    interface Columns extends BaseColumns {

        /**
         * PAGE_ID is stored under the column name "uiId", and the JSON output uses that same key.
         */
        String PAGE_ID = "uiId";

        String STRING_ID = "stringId";

        String LANGUAGE = "language";

        String FILE_VERSION = "publishVersion";

        String STRING_CONTENT = "stringContent";

        String DEFAULT_WIDTH = "defaultWidth";

        String DEFAULT_HEIGHT = "defaultHeight";

        String REAL_WIDTH = "realWidth";

        String REAL_HEIGHT = "realHeight";

        String OVERFLOW_COUNT = "overflowCount";

        String FONT_FAMILY = "fontFamily";

        String FONT_SIZE = "fontSize";

        String LINE_SPACING = "lineSpacing";

        String TEXT_ALIGN = "textAlign";

        String IS_BOLD = "isBold";

        String IS_ITALIC = "isItalic";

        String IS_MULTIPLE_LINE = "isMultipleLine";
    }

}
