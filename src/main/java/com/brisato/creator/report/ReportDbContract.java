/*
 * Names the single report table and its columns, which ReportDbHelper uses to build its CREATE
 * TABLE statement.
 */
package com.brisato.creator.report;

import android.provider.BaseColumns;

/**
 * Report数据库表约定类
 */
public final class ReportDbContract {

    public static class ReportEntry implements BaseColumns {
        public static final String TABLE_NAME = "report";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_DATA = "data";
        public static final String COLUMN_NAME_TIME = "time";
    }

}
