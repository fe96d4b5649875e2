package com.belvozo.appik.mehangai.Database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belvozo.appik.mehangai.Category;
import com.belvozo.appik.mehangai.EarningsCategory;

/**
 * Maps category rows to model objects. Each getter reads the row the cursor is on, so the caller
 * must move the cursor onto a row first.
 */
public class CursorWrapperCategory extends CursorWrapper {
    /**
     * Creates a cursor wrapper.
     *
     * @param cursor The underlying cursor to wrap.
     */
    public CursorWrapperCategory(Cursor cursor) {
        super(cursor);
    }

    // Creates the Category for the current cursor row position
    public Category getCategoryFromCursor() throws Exception {
        Category category = new Category();
        // getColumnIndex returns -1 for a missing column and reading index -1 throws. The
        // projection must therefore include every column read here.
        category.setID(getInt(getColumnIndex("category_id")));
        category.setName(getString(getColumnIndex("name")));
        category.setIconPath(getString(getColumnIndex("category_icon")));
        // getInt yields 0 for a NULL super_category_id.
        category.setSuperCategoryID(getInt(getColumnIndex("super_category_id")));

        return category;
    }

    // Creates the EarningsCategory for the current cursor row position
    public EarningsCategory getEarningsCategoryFromCursor() throws Exception {
        // This reads the same column names as getCategoryFromCursor, so the earnings category
        // table must use identical names.
        EarningsCategory earningsCategory = new EarningsCategory();
        earningsCategory.setID(getInt(getColumnIndex("category_id")));
        earningsCategory.setName(getString(getColumnIndex("name")));
        earningsCategory.setIconPath(getString(getColumnIndex("category_icon")));
        earningsCategory.setSuperCategoryID(getInt(getColumnIndex("super_category_id")));

        return earningsCategory;
    }
}
