/*
 * Holds the names shared by the provider and its callers: the authority, the four table names and
 * one content Uri per table built from them.
 */
package com.belvozo.appik.mehangai.ContentProvider;

import android.net.Uri;

public final class MehangaiContract {
    public static final String AUTHORITY = "com.belvozo.appik.mehangai.ContentProvider.AUTHORITY";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * getType returns this string for every Uri.
     */
    public static final String CONTENT_TYPE = "Database results";

    public static final class Tables {
        public static final String EXPENSE_TABLE = "expense";
        public static final String EARNINGS_TABLE = "earnings";
        public static final String CATEGORY_TABLE = "category";
        public static final String EARNINGS_CATEGORY_TABLE = "earnings_category";
    }

    public static final class Uris {
        public static final Uri EXPENSE_TABLE = Uri.withAppendedPath(BASE_URI, Tables.EXPENSE_TABLE);
        public static final Uri EARNINGS_TABLE = Uri.withAppendedPath(BASE_URI, Tables.EARNINGS_TABLE);
        public static final Uri CATEGORY_TABLE = Uri.withAppendedPath(BASE_URI, Tables.CATEGORY_TABLE);
        public static final Uri EARNINGS_CATEGORY_TABLE = Uri.withAppendedPath(BASE_URI, Tables.EARNINGS_CATEGORY_TABLE);
    }
}
