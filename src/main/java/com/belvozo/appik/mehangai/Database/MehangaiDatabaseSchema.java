/*
 * Holds the string constants for the database's four table names and their column names. Each
 * table has a holder class with TABLE_NAME and a nested Columns class. The database helper uses
 * them both in its CREATE TABLE statements and as ContentValues keys, so changing a value here
 * changes the on-disk schema.
 */
package com.belvozo.appik.mehangai.Database;

public final class MehangaiDatabaseSchema {

    public static final class ExpenseTable{
        public static final String TABLE_NAME = "expense";

        public static final class Columns{
            /**
             * Both record tables use the same column names for their shared fields. The helper
             * declares uuid as the primary key of each table.
             */
            public static final String UUID = "uuid";
            public static final String NAME = "name";
            public static final String CATEGORY = "category";
            public static final String PRICE = "price";
            public static final String QUANTITY = "quantity";
            public static final String QUANTITY_TYPE = "quantity_type";
            public static final String DATE = "date";
            public static final String SPENT_WITH = "spent_with";
            public static final String CURRENCY = "currency";
            public static final String LOCATION = "location";
            public static final String NOTE = "note";
            public static final String PAYMENT_MODE = "payment_mode";
        }
    }

    public static final class EarningsTable{
        public static final String TABLE_NAME = "earnings";

        public static final class Columns{
            public static final String UUID = "uuid";
            public static final String NAME = "name";
            public static final String CATEGORY = "category";
            public static final String PRICE = "price";
            public static final String DATE = "date";
            public static final String RECEIVED_FROM = "received_from";
            public static final String LOCATION = "location";
            public static final String NOTE = "note";
            public static final String COMMENTS = "comments";
            public static final String PAYMENT_MODE = "payment_mode";
        }
    }

    public static final class ExpenseCategory{
        /**
         * The table name "category" does not follow the class name, so SQL must always go through
         * this constant rather than a literal.
         */
        public static final String TABLE_NAME = "category";

        public static final class Columns{
            /**
             * These values are the same strings as in EarningsCategory.Columns, but the helper
             * reads each class separately when building its table and rows.
             */
            public static final String CATEGORY_ID = "category_id";
            public static final String NAME = "name";
            public static final String CATEGORY_ICON = "category_icon";
            public static final String SUPER_CATEGORY_ID = "super_category_id";
        }
    }

    public static final class EarningsCategory{
        public static final String TABLE_NAME = "earnings_category";

        public static final class Columns{
            public static final String CATEGORY_ID = "category_id";
            public static final String NAME = "name";
            public static final String CATEGORY_ICON = "category_icon";
            public static final String SUPER_CATEGORY_ID = "super_category_id";
        }
    }
}
