/*
 * Reads and writes categories through the content provider, turning cursor rows into Category
 * objects with CursorWrapperCategory. A lookup by ID throws when nothing matches. The list queries
 * instead return null for bad input, no rows or errors, rather than an empty list.
 * getSuperCategories climbs the parent chain with repeated ID lookups, and getRecentCategories
 * works from the expense list. addNewCategory assigns the next ID from the current maximum before
 * inserting.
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

public class CategoryLab
{
    private Context mContext;

    public CategoryLab(Context context)
    {
        mContext=context;
    }

    public Category getCategoryDetails(int id) throws Exception {
        if(id<0)
        {
            throw new Exception("Invalid category ID");
        }

        Cursor cursor=mContext.getContentResolver().query(MehangaiContract.Uris.CATEGORY_TABLE,null,
                "category_id=?",new String[]{String.valueOf(id)},null);
        if(cursor==null||cursor.getCount()==0)
        {
            // Closes the cursor before throwing so an empty result does not leak it.
            if(cursor!=null) cursor.close();
            throw new Exception("No such category exists");
        }
        CursorWrapperCategory cursorWrapperCategory =new CursorWrapperCategory(cursor);
        // A fresh cursor sits before row 0, so this move is needed. If several rows share the ID,
        // only the first is used.
        cursorWrapperCategory.moveToFirst();
        Category category= cursorWrapperCategory.getCategoryFromCursor();
        cursorWrapperCategory.close();

        return category;
    }

    /**
     * Returns the category, then its parent, grandparent and so on, stopping after the first one
     * whose parent is -1. For example, ID 12 with parent 3, where 3 has parent -1, gives [12, 3].
     * A missing ancestor makes the lookup throw.
     */
    public List<Category> getSuperCategories(int id) throws Exception {

        List<Category> categoryList=new ArrayList<>();

        Category category=getCategoryDetails(id);

        categoryList.add(category);

        while (category.getSuperCategoryID()!=Category.MAIN_SUPER_CATEGORY_ID)
        {
            category=getCategoryDetails(category.getSuperCategoryID());
            categoryList.add(category);
        }

        return categoryList;
    }

    /**
     * Returns null if error<br/>
     * Returns null when superID< -1 or has no subCategories.<br/>
     * Else returns list of subCategories
     */
    public List<Category> getSubCategories(int superID)
    {
        if (superID<Category.MAIN_SUPER_CATEGORY_ID)
        {
            return null;
        }

        Cursor cursor=mContext.getContentResolver().query(MehangaiContract.Uris.CATEGORY_TABLE,null,
                "super_category_id=?",new String[]{String.valueOf(superID)},null);
        if(cursor==null||cursor.getCount()==0)
        {
            if(cursor!=null) cursor.close();
            return null;
        }
        CursorWrapperCategory cursorWrapperCategory =new CursorWrapperCategory(cursor);
        List<Category> categories;
        try
        {
            categories =new ArrayList<>();
            // Starting before row 0, moveToNext visits every row from the first.
            while (cursorWrapperCategory.moveToNext())
            {
                categories.add(cursorWrapperCategory.getCategoryFromCursor());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failure while reading drops the partial list and returns null, and finally still
            // closes the cursor.
            categories=null;
        }
        finally
        {
            cursorWrapperCategory.close();
        }
        return categories;
    }

    /**
     * Collects up to count distinct category IDs in the order getExpenseBetween(null, null)
     * returns expenses, then loads each category. For count 2 and expenses in categories 4, 4, 7,
     * 9, the result is [4, 7].
     */
    public List<Category> getRecentCategories(int count)
    {
        if(count<1)
        {
            return null;
        }

        List<Expense> expenseList;
        ExpenseLab expenseLab=new ExpenseLab(mContext);
        try
        {
            expenseList=expenseLab.getExpenseBetween(null,null);
        }
        catch (Exception e)
        {
            return null;
        }
        if(expenseList==null||expenseList.size()==0)
        {
            return null;
        }

        // The array holds exactly count IDs. The loop stops as soon as it is full, so the index
        // never goes past count - 1.
        int[] categoryIDs=new int[count];
        int uniqueCategories=0;
        boolean found;
        int i=0;
        while (i<expenseList.size())
        {
            int id=expenseList.get(i).getCategoryID();

            found=false;
            // Linear scan of the IDs kept so far, at most count checks per expense.
            for(int j=0;j<uniqueCategories;j++)
            {
                if(categoryIDs[j]==id)
                {
                    found=true;
                    break;
                }
            }
            if(!found)
            {
                categoryIDs[uniqueCategories]=id;
                uniqueCategories++;
            }

            if(uniqueCategories>=count)
            {
                break;
            }

            i++;
        }

        List<Category> categoryList=new ArrayList<>();

        try {
            for (int j = 0; j < uniqueCategories; j++)
            {
                // One missing category makes the whole result null.
                categoryList.add(getCategoryDetails(categoryIDs[j]));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return categoryList;
    }

    public void addNewCategory(Category category) throws Exception {
        // The new ID is MAX(category_id) + 1, so 15 when the largest is 14. It is written into the
        // caller's Category object.
        category.setID(getMaxCategoryID()+1);
        Uri uri=mContext.getContentResolver().insert(MehangaiContract.Uris.CATEGORY_TABLE,
                makeCategoryContentValues(category));

        // A null Uri, or a row ID of -1 parsed from its last segment, counts as a failed insert.
        if(uri==null|| ContentUris.parseId(uri)==-1)
        {
            throw new Exception("Failed to insert category into database");
        }
    }

    /**
     * These keys must match the column names the queries in this class filter on.
     */
    private ContentValues makeCategoryContentValues(Category category)
    {
        ContentValues contentValues=new ContentValues();
        contentValues.put("name",category.getName());
        contentValues.put("category_id",category.getID());
        contentValues.put("super_category_id",category.getSuperCategoryID());
        contentValues.put("category_icon",category.getIconPath());

        return contentValues;
    }

    /**
     * An aggregate query with no GROUP BY returns one row even for an empty table, so the count
     * check here only catches a missing cursor.
     */
    private int getMaxCategoryID() throws Exception {

        Cursor cursor=mContext.getContentResolver().query(MehangaiContract.Uris.CATEGORY_TABLE,
                new String[]{"MAX(category_id)"}, null,null,null);

        if(cursor==null||cursor.getCount()==0)
        {
            throw new Exception("Error getting max category ID");
        }

        cursor.moveToFirst();
        int id=cursor.getInt(0);
        cursor.close();

        return id;
    }


}
