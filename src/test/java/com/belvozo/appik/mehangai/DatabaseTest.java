/*
 * Checks the database schema and seed data. One test reaches the database through the category
 * labs and counts the seeded rows. The others write an old category table by hand at a given
 * version and let MehangaiDatabaseHelper upgrade it to version 3.
 */
package com.belvozo.appik.mehangai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvozo.appik.mehangai.Database.MehangaiDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database is created and seeded on first use, and versions 1 and 2 reach 3. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstUseThroughTheProviderSeedsBothCategoryTrees() throws Exception {
        CategoryLab categories = new CategoryLab(app);
        // Nine top-level expense categories and four earnings categories are seeded, and Fruits
        // must sit under category 1.
        assertEquals(9, categories.getSubCategories(-1).size());
        assertEquals("Others", categories.getCategoryDetails(Category.DEFAULT_ID).getName());
        assertTrue(CategoryTest.names(categories.getSubCategories(1)).contains("Fruits"));
        assertEquals(4, new EarningsCategoryLab(app).getSubCategories(-1).size());
    }

    @Test
    public void versionOneGetsTheMissingFoodRowsAndTheEarningsTables() {
        // The hand-made table starts empty. So exactly one Peach row after upgrading from 1 means
        // that upgrade path inserted it.
        assertEquals(1, rowsAfterUpgradeFrom(1, "Peach"));
    }

    @Test
    public void versionTwoGetsOnlyTheEarningsTables() {
        // Zero Peach rows from version 2 means the upgrade does not insert that row again when
        // starting at version 2.
        assertEquals(0, rowsAfterUpgradeFrom(2, "Peach"));
    }

    /** Builds an old database with just the category table, upgrades it, and counts the named row. */
    private int rowsAfterUpgradeFrom(int version, String name) {
        // Uses the same file name the helper opens, so the helper finds this database at the set
        // version and upgrades it instead of creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("mehangai_database"), null);
        old.execSQL("CREATE TABLE category(category_id INTEGER UNSIGNED UNIQUE, name VARCHAR PRIMARY KEY,"
                + " category_icon VARCHAR, super_category_id INTEGER NOT NULL DEFAULT -1)");
        old.setVersion(version);
        old.close();

        SQLiteDatabase db = new MehangaiDatabaseHelper(app).getReadableDatabase();
        // Opening through the helper runs the upgrade, and either starting version must end with
        // the four earnings rows.
        assertEquals(3, db.getVersion());
        try (Cursor earnings = db.rawQuery("SELECT name FROM earnings_category", null)) {
            assertEquals(4, earnings.getCount());
        }
        try (Cursor rows = db.rawQuery("SELECT name FROM category WHERE name = ?", new String[]{name})) {
            return rows.getCount();
        }
    }
}
