/*
 * Creates and migrates the app's SQLite database, which holds expense and earnings records plus
 * two category tables that expense and earnings rows point to by numeric id. The Android framework
 * calls onCreate the first time the database file is missing and onUpgrade when the stored version
 * is below VERSION. onCreate builds all four tables and seeds a three-level expense category tree
 * and a flat list of earnings categories. onUpgrade replays only the parts added since the stored
 * version. Both paths build category rows through the two private ContentValues builders, so fresh
 * and upgraded databases end up with the same tables and seed rows.
 */
package com.belvozo.appik.mehangai.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvozo.appik.mehangai.Database.MehangaiDatabaseSchema.EarningsCategory;
import com.belvozo.appik.mehangai.Database.MehangaiDatabaseSchema.EarningsTable;
import com.belvozo.appik.mehangai.Database.MehangaiDatabaseSchema.ExpenseCategory;
import com.belvozo.appik.mehangai.Database.MehangaiDatabaseSchema.ExpenseTable;

public class MehangaiDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file is created under exactly this name in the app's database directory, with no
     * extension added. Changing the name opens a different, empty file and runs onCreate again.
     */
    private static final String DATABASE_NAME = "mehangai_database";
    /**
     * Stored in the database's user_version. Raising it makes the framework call onUpgrade with
     * the old stored value, and the branches in onUpgrade assume 3 is the newest version.
     */
    private static final int VERSION = 3;

    /**
     * Passing null as the factory gives default cursors. Nothing is opened here: onCreate or
     * onUpgrade runs on the first getWritableDatabase or getReadableDatabase call.
     */
    public MehangaiDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * The framework runs this inside a transaction and sets the version only afterwards. If any
     * execSQL throws, all the tables roll back and the next open retries creation. The tables must
     * exist before the seed inserts below.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The uuid column has no declared type, so it is not an INTEGER PRIMARY KEY and does not
        // alias the rowid. Its values are kept as given but must be unique. The date column also
        // has no type and stores whatever value is written. "INTEGER UNSIGNED" only gives integer
        // affinity, because SQLite does not enforce the unsigned part.
        db.execSQL("CREATE TABLE " + ExpenseTable.TABLE_NAME + "(" +
                ExpenseTable.Columns.UUID + " PRIMARY KEY," +
                ExpenseTable.Columns.NAME + " VARCHAR NOT NULL," +
                ExpenseTable.Columns.CATEGORY + " INTEGER UNSIGNED NOT NULL," +
                ExpenseTable.Columns.PRICE + " REAL DEFAULT 0," +
                ExpenseTable.Columns.QUANTITY + " REAL DEFAULT 0," +
                ExpenseTable.Columns.QUANTITY_TYPE + " VARCHAR," +
                ExpenseTable.Columns.DATE + "," +
                ExpenseTable.Columns.SPENT_WITH + " VARCHAR," +
                ExpenseTable.Columns.CURRENCY + " VARCHAR," +
                ExpenseTable.Columns.LOCATION + " VARCHAR," +
                ExpenseTable.Columns.NOTE + " VARCHAR," +
                ExpenseTable.Columns.PAYMENT_MODE + " VARCHAR);");

        // This DDL must stay identical to the copy in onUpgrade, or upgraded and fresh installs
        // end up with different earnings schemas.
        db.execSQL("CREATE TABLE " + EarningsTable.TABLE_NAME + "(" +
                EarningsTable.Columns.UUID + " PRIMARY KEY," +
                EarningsTable.Columns.NAME + " VARCHAR NOT NULL," +
                EarningsTable.Columns.CATEGORY + " INTEGER UNSIGNED NOT NULL," +
                EarningsTable.Columns.PRICE + " REAL DEFAULT 0," +
                EarningsTable.Columns.DATE + "," +
                EarningsTable.Columns.RECEIVED_FROM + " VARCHAR," +
                EarningsTable.Columns.LOCATION + " VARCHAR," +
                EarningsTable.Columns.NOTE + " VARCHAR," +
                EarningsTable.Columns.COMMENTS + " VARCHAR," +
                EarningsTable.Columns.PAYMENT_MODE + " VARCHAR);");

        // The name column is the primary key and category_id is UNIQUE, so a row that repeats
        // either one is rejected. db.insert then returns -1 instead of throwing, and that seed row
        // is silently missing. A super_category_id of -1 marks a top-level category, as the seed
        // rows below use it.
        db.execSQL("CREATE TABLE " + ExpenseCategory.TABLE_NAME + "(" +
                ExpenseCategory.Columns.CATEGORY_ID + " INTEGER UNSIGNED UNIQUE," +
                ExpenseCategory.Columns.NAME + " VARCHAR PRIMARY KEY," +
                ExpenseCategory.Columns.CATEGORY_ICON + " VARCHAR," +
                ExpenseCategory.Columns.SUPER_CATEGORY_ID + " INTEGER NOT NULL DEFAULT -1);");

        // Same shape and constraints as the expense category table, kept as a separate table so
        // earnings and expense ids and names never collide with each other.
        db.execSQL("CREATE TABLE " + EarningsCategory.TABLE_NAME + "(" +
                EarningsCategory.Columns.CATEGORY_ID + " INTEGER UNSIGNED UNIQUE," +
                EarningsCategory.Columns.NAME + " VARCHAR PRIMARY KEY," +
                EarningsCategory.Columns.CATEGORY_ICON + " VARCHAR," +
                EarningsCategory.Columns.SUPER_CATEGORY_ID + " INTEGER NOT NULL DEFAULT -1);");

        // Top-level expense categories take ids 0 to 8 with parent -1. The last argument is an
        // icon key stored as plain text, and the helper here does not check it.
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Others", 0, -1, "others"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Food", 1, -1, "food"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Bills", 2, -1, "bills"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Travel", 3, -1, "travel"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Personal Care", 4, -1, "personal_care"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Entertainment", 5, -1, "entertainment"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Clothes", 6, -1, "clothes"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Utilities", 7, -1, "utilities"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Electronics", 8, -1, "electronics"));

        // Earnings categories are flat, all with parent -1. Insertion order does not matter:
        // Others gets id 0 even though it is inserted last. Icons are left empty.
        db.insert(EarningsCategory.TABLE_NAME, null, makeEarningsCategoryContentValues("Salary", 1, -1, ""));
        db.insert(EarningsCategory.TABLE_NAME, null, makeEarningsCategoryContentValues("Gift", 2, -1, ""));
        db.insert(EarningsCategory.TABLE_NAME, null, makeEarningsCategoryContentValues("Business", 3, -1, ""));
        db.insert(EarningsCategory.TABLE_NAME, null, makeEarningsCategoryContentValues("Others", 0, -1, ""));

        // Second-level ids are the parent id times 100 plus a running number. For example, Fruits
        // is 1 × 100 + 1 = 101 under Food (1), and Fast Food is 106.
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Fruits", 101, 1, "fruits"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Vegetables", 102, 1, "vegetables"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Non Veg", 103, 1, "non_veg"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Dairy", 104, 1, "dairy"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Restaurant", 105, 1, "restaurant"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Fast Food", 106, 1, "fast_food"));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Mobile Bill", 201, 2, "mobile_bill"));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Telephone Bill", 202, 2, "telephone_bill"));
        // Categories from here on are stored with an empty icon key, so anything that reads icons
        // must handle an empty string.
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Internet", 203, 2, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Electricity", 204, 2, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Cable", 205, 2, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Gas", 206, 2, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Water", 207, 2, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Sewage", 208, 2, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Insurance", 209, 2, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Medical", 210, 2, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Rent", 211, 2, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Bus", 301, 3, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Cab", 302, 3, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Petrol", 303, 3, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Diesel", 304, 3, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Rickshaw", 305, 3, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Metro", 306, 3, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Train", 307, 3, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Aeroplane", 308, 3, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Cosmetics", 401, 4, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Saloon", 402, 4, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Hygiene", 403, 4, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Gym", 404, 4, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Movie", 501, 5, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Sports", 502, 5, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Concert", 503, 5, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Vacation", 504, 5, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Monthly Subscription", 505, 5, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Toys", 506, 5, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Jeans", 601, 6, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Shirt", 602, 6, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Pant", 603, 6, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Inner Wears", 604, 6, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Dress", 605, 6, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("TShirt", 606, 6, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Saree", 607, 6, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Kurti", 608, 6, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Coat", 609, 6, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Shoes", 610, 6, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Sandles", 611, 6, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Cleaning Supplies", 701, 7, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Detergent", 702, 7, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Paper Towel", 703, 7, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Kitchen Cookware", 704, 7, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Gardening Tools", 705, 7, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Bottle", 706, 7, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Stationery", 707, 7, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Mobile", 801, 8, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Laptop", 802, 8, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Desktop", 803, 8, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Pen-Drive", 804, 8, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Hard-Drive", 805, 8, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Printer", 806, 8, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Headphone", 807, 8, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("earphone", 808, 8, ""));

        // Third-level ids link to their parent only through super_category_id, not by arithmetic.
        // Children of 101 use 10001 to 10008, while children of 102 start at 12001. Lookups of a
        // category's children should therefore filter on super_category_id rather than on id
        // ranges.
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Apple", 10001, 101, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Mango", 10002, 101, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Banana", 10003, 101, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Papaya", 10004, 101, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Orange", 10005, 101, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Guava", 10006, 101, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Water Mellon", 10007, 101, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Peach", 10008, 101, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Onion", 12001, 102, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Tomato", 12002, 102, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Capsicum", 12003, 102, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Cucumber", 12004, 102, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Reddish", 12005, 102, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Cauliflower", 12006, 102, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Lady Finger", 12007, 102, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Chicken", 13001, 103, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Meat", 13002, 103, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Fish", 13003, 103, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Milk", 14001, 104, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Curd", 14002, 104, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Paneer", 14003, 104, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Ghee", 14004, 104, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Cheese", 14005, 104, ""));

        // Restaurant (105) gets no children, so the third-level entries for the Food branch skip
        // from 104 to 106.
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Momos", 16001, 106, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Noodles", 16002, 106, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Pizza", 16003, 106, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Burger", 16004, 106, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Samosa", 16005, 106, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Lipstick", 40001, 401, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Mascara", 40002, 401, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Foundation", 40003, 401, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Moisturizer", 40004, 401, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Hair Gel", 40005, 401, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Perfume", 40006, 401, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Bathing Soap", 43001, 403, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Shampoo", 43002, 403, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Toothpaste", 43003, 403, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Mouth Wash", 43004, 403, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Face Wash", 43005, 403, ""));

        // Children of Monthly Subscription (505) start at 55001, following the same pattern as the
        // other third-level groups.
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Netflix", 55001, 505, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Amazon Prime", 55002, 505, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Hotstar", 55003, 505, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Dish Washer", 70001, 701, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Floor Cleaner", 70002, 701, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Mop", 70003, 701, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Broom", 70004, 701, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Vacuum Cleaner", 70005, 701, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Toilet Cleaner", 70006, 701, ""));

        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Glass", 74001, 704, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Cup", 74002, 704, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Hot Case", 74003, 704, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Coffee Maker", 74004, 704, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Pan", 74005, 704, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Jar", 74006, 704, ""));

        // Stationery (707) has the largest set of children, 77001 to 77014. New entries must keep
        // both id and name unique within the table.
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Pen", 77001, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Pencil", 77002, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Rubber", 77003, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Paper", 77004, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Book", 77005, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Sharpener", 77006, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Notebook", 77007, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Tape", 77008, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Marker", 77009, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Scissor", 77010, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Color Pen", 77011, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Sketch Pen", 77012, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Stapler", 77013, 707, ""));
        db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Scale", 77014, 707, ""));
    }

    /**
     * The framework calls this only when the stored version is below VERSION, inside a
     * transaction, and writes the new version after it returns. So db.getVersion() here still
     * returns the old version, the same value as oldVersion. Tracing the branches: from version 1
     * both blocks run, and from version 2 only the second one does.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the expense categories that onCreate seeds but a version-1 database lacks. A row
        // whose name or id already exists is rejected with a -1 return instead of an exception, so
        // the block leaves existing rows untouched.
        if (db.getVersion() != 2) {
            db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Water Mellon", 10007, 101, ""));
            db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Peach", 10008, 101, ""));

            db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Momos", 16001, 106, ""));
            db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Noodles", 16002, 106, ""));
            db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Pizza", 16003, 106, ""));
            db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Burger", 16004, 106, ""));
            db.insert(ExpenseCategory.TABLE_NAME, null, makeCategoryContentValues("Samosa", 16005, 106, ""));
        }
        // With VERSION at 3 and onUpgrade reached only from lower versions, this branch runs on
        // every upgrade. It requires the earnings tables to be absent: CREATE TABLE without IF NOT
        // EXISTS throws if they exist, which rolls back the whole upgrade transaction.
        if (db.getVersion() != 3) {
            db.execSQL("CREATE TABLE " + EarningsTable.TABLE_NAME + "(" +
                    EarningsTable.Columns.UUID + " PRIMARY KEY," +
                    EarningsTable.Columns.NAME + " VARCHAR NOT NULL," +
                    EarningsTable.Columns.CATEGORY + " INTEGER UNSIGNED NOT NULL," +
                    EarningsTable.Columns.PRICE + " REAL DEFAULT 0," +
                    EarningsTable.Columns.DATE + "," +
                    EarningsTable.Columns.RECEIVED_FROM + " VARCHAR," +
                    EarningsTable.Columns.LOCATION + " VARCHAR," +
                    EarningsTable.Columns.NOTE + " VARCHAR," +
                    EarningsTable.Columns.COMMENTS + " VARCHAR," +
                    EarningsTable.Columns.PAYMENT_MODE + " VARCHAR);");

            db.execSQL("CREATE TABLE " + EarningsCategory.TABLE_NAME + "(" +
                    EarningsCategory.Columns.CATEGORY_ID + " INTEGER UNSIGNED UNIQUE," +
                    EarningsCategory.Columns.NAME + " VARCHAR PRIMARY KEY," +
                    EarningsCategory.Columns.CATEGORY_ICON + " VARCHAR," +
                    EarningsCategory.Columns.SUPER_CATEGORY_ID + " INTEGER NOT NULL DEFAULT -1);");

            // Seeds the same four earnings categories as onCreate, so an upgraded database matches
            // a fresh one.
            db.insert(EarningsCategory.TABLE_NAME, null, makeEarningsCategoryContentValues("Salary", 1, -1, ""));
            db.insert(EarningsCategory.TABLE_NAME, null, makeEarningsCategoryContentValues("Gift", 2, -1, ""));
            db.insert(EarningsCategory.TABLE_NAME, null, makeEarningsCategoryContentValues("Business", 3, -1, ""));
            db.insert(EarningsCategory.TABLE_NAME, null, makeEarningsCategoryContentValues("Others", 0, -1, ""));
        }
    }

    /**
     * Builds one row for the expense category table. The arguments come in the order name, id,
     * parent id, icon, which differs from the table's column order, and call sites follow this
     * argument order. The int arguments are boxed to Integer values.
     */
    private ContentValues makeCategoryContentValues(String category, int category_id, int super_category_id, String category_icon) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MehangaiDatabaseSchema.ExpenseCategory.Columns.NAME, category);
        contentValues.put(MehangaiDatabaseSchema.ExpenseCategory.Columns.CATEGORY_ID, category_id);
        contentValues.put(MehangaiDatabaseSchema.ExpenseCategory.Columns.SUPER_CATEGORY_ID, super_category_id);
        contentValues.put(MehangaiDatabaseSchema.ExpenseCategory.Columns.CATEGORY_ICON, category_icon);
        return contentValues;
    }

    /**
     * Same as makeCategoryContentValues but keyed by EarningsCategory's column constants, so
     * renaming a column in one Columns class only affects that class's table.
     */
    private ContentValues makeEarningsCategoryContentValues(String category, int category_id, int super_category_id, String category_icon) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MehangaiDatabaseSchema.EarningsCategory.Columns.NAME, category);
        contentValues.put(MehangaiDatabaseSchema.EarningsCategory.Columns.CATEGORY_ID, category_id);
        contentValues.put(MehangaiDatabaseSchema.EarningsCategory.Columns.SUPER_CATEGORY_ID, super_category_id);
        contentValues.put(MehangaiDatabaseSchema.EarningsCategory.Columns.CATEGORY_ICON, category_icon);
        return contentValues;
    }
}
