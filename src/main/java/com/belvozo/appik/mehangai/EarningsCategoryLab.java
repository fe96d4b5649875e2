/*
 * Reads and creates earnings categories through the app's content provider, where each row points
 * to its parent through super_category_id and -1 means the category has no parent.
 * getCategoryDetails is the single-row lookup that the other methods build on: getSuperCategories
 * calls it once per ancestor, and getRecentCategories calls it once per collected ID.
 * getRecentCategories relies on EarningsLab returning earnings newest first. New categories get an
 * ID one above the current maximum before they are inserted.
 */
package com.belvozo.appik.mehangai;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belvozo.appik.mehangai.ContentProvider.MehangaiContract;
import com.belvozo.appik.mehangai.Database.CursorWrapperCategory;

import java.util.ArrayList;
import java.util.List;

public class EarningsCategoryLab {
    /**
     * Context whose ContentResolver serves every query and insert here; it is also handed to
     * EarningsLab.
     */
    private Context mContext;

    public EarningsCategoryLab(Context context){
        mContext =context;
    }

    /**
     * Negative IDs are rejected before any query, and a missing category throws instead of
     * returning null. Only the first matching row is read.
     */
    public EarningsCategory getCategoryDetails(int categoryID) throws Exception {
        if(categoryID<0)
            throw new Exception("Invalid category ID");
        Cursor cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_CATEGORY_TABLE, null, "category_id=?", new String[] {String.valueOf(categoryID)}, null);
        if(cursor==null||cursor.getCount()==0) {
            if(cursor!=null) cursor.close();
            throw new Exception("No such category exists");
        }
        CursorWrapperCategory cursorWrapper=new CursorWrapperCategory(cursor);
        cursorWrapper.moveToFirst();
        EarningsCategory category=cursorWrapper.getEarningsCategoryFromCursor();
        cursorWrapper.close();
        return category;
    }
    /**
     * Returns the chain from the given category up to its root, starting with the category itself.
     * For example, category 7 with parent 3, where 3 has parent -1, gives [7, 3]. If any ancestor
     * is missing, the lookup throws and the whole call fails.
     */
    public List<EarningsCategory> getSuperCategories(int categoryID) throws Exception {
        List<EarningsCategory> list=new ArrayList<>();
        EarningsCategory category;
        category=getCategoryDetails(categoryID);
        list.add(category);

        while(category.getSuperCategoryID()!=-1)
        {
            category=getCategoryDetails(category.getSuperCategoryID());
            list.add(category);
        }
        return list;
    }
    /**
     * Lists direct children only. Returns null rather than an empty list when there are none or
     * when reading a row fails. Passing -1 lists the categories that have no parent.
     */
    public List<EarningsCategory> getSubCategories(int categoryID) {
        Cursor cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_CATEGORY_TABLE, null, "super_category_id=?", new String[] {String.valueOf(categoryID)}, null);
        if(cursor==null||cursor.getCount()==0)
        {
            if(cursor!=null) cursor.close();
            return null;
        }
        CursorWrapperCategory cursorWrapper=new CursorWrapperCategory(cursor);
        List<EarningsCategory> list=null;
        try {
            list=new ArrayList<>();
            EarningsCategory row;
            while (cursorWrapper.moveToNext()) {
                row = cursorWrapper.getEarningsCategoryFromCursor();
                list.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list=null;
        } finally {
            cursorWrapper.close();
        }
        return list;
    }
    /**
     * Returns null for a count below 1, when there are no earnings, when the earnings query fails,
     * or when any collected category cannot be loaded.
     */
    public List<EarningsCategory> getRecentCategories(int numberOfCategories) {

        if(numberOfCategories <1)
            return null;

        EarningsLab earningsLab=new EarningsLab(mContext);
        List<Earnings> expenses;
        try {
            expenses=earningsLab.getEarningsBetween(null, null);
        } catch (Exception e) {
            return null;
        }
        if(expenses==null||expenses.size()==0)
        {
            return null;
        }
        // The array never overflows because the loop stops once count reaches its size. For
        // example, with size 2 and newest-first categories 4, 4, 9, 2: 4 is added, the second 4 is
        // skipped, 9 is added, count reaches 2 and the loop ends with [4, 9].
        int [] categories=new int[numberOfCategories];
        int categoryID,count=0;
        boolean repeated;
        // Collect distinct category IDs from the newest earnings first
        for (int i = 0; i< expenses.size(); i++) {
            Earnings earnings =expenses.get(i);
            categoryID= earnings.getCategoryID();
            repeated = false;
            for (int j = 0; j < count; j++) {
                if(categories[j]==categoryID)
                {
                    repeated = true;
                    break;
                }
            }
            if(!repeated)
            {
                categories[count]=categoryID;
                count++;
            }
            if(count>=numberOfCategories)
                break;
        }
        List<EarningsCategory> list=new ArrayList<>();
        for (int i = 0; i < count; i++) {
            try {
                list.add(getCategoryDetails(categories[i]));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return list;
    }

    /**
     * Any ID the caller set is replaced in place with one above the current maximum, so a maximum
     * of 12 gives 13. A null URI or a row ID of -1 from the insert throws.
     */
    public void addNewCategory(EarningsCategory category) throws Exception {

       int maxCategoryID= getMaxCategoryID();
        category.setID(++maxCategoryID);
        Uri uri=mContext.getContentResolver().insert(MehangaiContract.Uris.EARNINGS_CATEGORY_TABLE, makeCategoryContentValues(category));

        if(uri==null||ContentUris.parseId(uri)==-1)
            throw new Exception("Failed to insert category into database");
    }

    private ContentValues makeCategoryContentValues(EarningsCategory category) {
        ContentValues cv=new ContentValues();
        cv.put("name", category.getName());
        cv.put("category_id", category.getID());
        cv.put("super_category_id", category.getSuperCategoryID());
        cv.put("category_icon", category.getIconPath());
        return cv;
    }

    /**
     * Reads the single aggregate row from MAX(category_id) and throws when the provider returns no
     * cursor or no row.
     */
    private int getMaxCategoryID() throws Exception {

        int maxID;
        Cursor cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_CATEGORY_TABLE, new String[]{"MAX(category_id)"},null, null, null);
        if(cursor==null||cursor.getCount()==0)
            throw new Exception("Error getting max earnings category ID");

        cursor.moveToFirst();
        maxID=cursor.getInt(0);
        cursor.close();
        return maxID;
    }
}
