/*
 * Maps Expense objects to rows of the expense table behind a content provider, and reads them back
 * as objects, lists, sums and single records. Each method goes through the ContentResolver
 * obtained from the stored Context. Writes flatten an Expense with makeContentValues. Reads wrap
 * the returned Cursor in CursorWrapperExpense to rebuild each Expense. Date filters and totals
 * compare the date column as epoch milliseconds, and a null start or end date leaves that side of
 * the range open. Lookups, updates and deletes of single expenses match on the uuid column.
 */
package com.belvozo.appik.mehangai;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.belvozo.appik.mehangai.ContentProvider.MehangaiContract;
import com.belvozo.appik.mehangai.Database.CursorWrapperExpense;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ExpenseLab
{
    /**
     * Used for every ContentResolver call, and passed to CategoryLab when category totals are
     * summed.
     */
    Context mContext;

    public ExpenseLab(Context ctx)
    {
        mContext = ctx;
    }

    /**
     * Builds the column map shared by insertExpense and updateExpense. Every non-primitive getter
     * used here must be non-null, because toString, getTime and getCurrencyCode are called on its
     * result.
     */
    public ContentValues makeContentValues(@NonNull Expense expense)
    {
        ContentValues values = new ContentValues();

        // The UUID is stored as its string form, which is why the lookups below bind id.toString()
        // against uuid=?.
        values.put("uuid", String.valueOf(expense.getUniqueID()));
        values.put("name", expense.getName());
        values.put("category", expense.getCategoryID());
        values.put("price", expense.getPrice());
        values.put("quantity", expense.getQuantity());
        values.put("quantity_type", expense.getQuantityType().toString());
        // Stored as epoch milliseconds, the unit that every date comparison in this class uses.
        values.put("date", expense.getDateOfExpense().getTime());
        values.put("spent_with", expense.getSpentWith());
        values.put("currency", expense.getCurrency().getCurrencyCode());
        values.put("location", expense.getLocation());
        values.put("note", expense.getNote());
        values.put("payment_mode", expense.getPaymentMode().toString());

        return values;
    }

    public void insertExpense(Expense expense) throws Exception
    {
        ContentValues values = makeContentValues(expense);
        Uri uri = mContext.getContentResolver().insert(MehangaiContract.Uris.EXPENSE_TABLE, values);

        // ContentUris.parseId reads the last path segment of the returned URI as a number. A
        // missing URI, or an id of -1, is turned into an exception for the caller.
        if (uri == null || ContentUris.parseId(uri) == -1)
            throw new Exception("Failed to insert  into database");
    }

    public void updateExpense(Expense expense) throws Exception
    {
        ContentValues values = makeContentValues(expense);
        // Rewrites every column of each row whose uuid matches, with the uuid passed as a bound
        // argument. The returned row count is not checked.
        mContext.getContentResolver().update(MehangaiContract.Uris.EXPENSE_TABLE, values,
                "uuid=?",
                new String[]{expense.getUniqueID().toString()});
    }

    public void deleteExpense(Expense expense) throws Exception
    {
        mContext.getContentResolver().delete(MehangaiContract.Uris.EXPENSE_TABLE,
                "uuid=?",
                new String[]{expense.getUniqueID().toString()});
    }

    /**
     * Returns the first row whose uuid matches, and throws when the provider returns no cursor or
     * no rows.
     */
    public Expense getExpense(UUID id) throws Exception
    {
        Cursor cursor = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE, null,
                "uuid=?",
                new String[]{id.toString()}, null);
        if (cursor == null || cursor.getCount() == 0)
        {
            // The cursor is closed before throwing, because an empty cursor is still an open
            // resource.
            if (cursor != null) cursor.close();
            throw new Exception("No expense found with ID=" + id);
        }

        CursorWrapperExpense cursorWrapper = new CursorWrapperExpense(cursor);
        cursorWrapper.moveToFirst();
        Expense expense = cursorWrapper.getExpenseFromCursor();
        cursorWrapper.close();
        return expense;
    }

    /**
     * Chooses one of four selections from which dates are null. For example, start=1000 and
     * end=2000 gives "date BETWEEN 1000 AND 2000", which SQL treats as inclusive at both ends.
     * With both null, every expense is returned.
     */
    public List<Expense> getExpenseBetween(Date startDate, Date endDate) throws Exception
    {
        Cursor cursor;
        if (startDate == null && endDate != null)
        {
            cursor = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE, null,
                    "date <=" + endDate.getTime(), null,
                    "date DESC");
        } else if (startDate != null && endDate == null)
        {
            cursor = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE, null,
                    "date >=" + startDate.getTime(), null,
                    "date DESC");
        } else if (startDate == null && endDate == null)
        {
            cursor = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE, null, null, null,
                    "date DESC");
        } else
        {
            cursor = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE, null,
                    "date BETWEEN " + startDate.getTime() + " AND " + endDate.getTime(),
                    null, "date DESC");
        }

        // When no row matches, the result is null rather than an empty list, so callers must check
        // for null.
        if (cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            return null;
        }

        CursorWrapperExpense cursorWrapperExpense = new CursorWrapperExpense(cursor);
        List<Expense> expenseList = new ArrayList<>();
        try
        {
            // Starting before the first row, moveToNext visits every row. The finally block closes
            // the cursor even if building an expense throws.
            while (cursorWrapperExpense.moveToNext())
            {
                expenseList.add(cursorWrapperExpense.getExpenseFromCursor());
            }
        } finally
        {
            cursorWrapperExpense.close();
        }

        return expenseList;
    }

    /**
     * Works like the two-date version, with "category=N AND " placed before the date clause. Only
     * expenses tagged with exactly this id match, not those in its subcategories.
     */
    public List<Expense> getExpenseBetween(Date startDate, Date endDate, int categoryID) throws Exception
    {
        Cursor cursor;
        if (startDate == null && endDate != null)
        {
            cursor = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE, null,
                    "category=" + categoryID + " AND " +
                            "date <=" + endDate.getTime(), null,
                    "date DESC");
        } else if (startDate != null && endDate == null)
        {
            cursor = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE, null,
                    "category=" + categoryID + " AND " +
                            "date >=" + startDate.getTime(), null,
                    "date DESC");
        } else if (startDate == null && endDate == null)
        {
            cursor = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE, null,
                    "category=" + categoryID,
                    null, "date DESC");
        } else
        {
            cursor = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE, null,
                    "category=" + categoryID + " AND " +
                            "date BETWEEN " + startDate.getTime() + " AND " + endDate.getTime(),
                    null, "date DESC");
        }

        if (cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();
            return null;
        }

        CursorWrapperExpense cursorWrapperExpense = new CursorWrapperExpense(cursor);
        List<Expense> expenseList = new ArrayList<Expense>();

        try
        {
            while (cursorWrapperExpense.moveToNext())
            {
                expenseList.add(cursorWrapperExpense.getExpenseFromCursor());
            }
        } finally
        {
            cursorWrapperExpense.close();
        }
        return expenseList;
    }

    /**
     * Asks the provider for a single aggregate column, SUM(price), over the same four date cases.
     * Only the price column is added up, and quantity is not multiplied in.
     */
    public float getTotalExpenditure(Date startDate, Date endDate)
    {
        Cursor sumOfCost;
        if (startDate == null && endDate != null)
        {
            sumOfCost = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE,
                    new String[]{"SUM(price)"},
                    "date <=" + endDate.getTime(), null, null);
        } else if (startDate != null && endDate == null)
        {
            sumOfCost = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE,
                    new String[]{"SUM(price)"},
                    "date >=" + startDate.getTime(), null, null);
        } else if (startDate == null && endDate == null)
        {
            sumOfCost = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE,
                    new String[]{"SUM(price)"}, null, null, null);
        } else
        {
            sumOfCost = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE,
                    new String[]{"SUM(price)"},
                    "date BETWEEN " + startDate.getTime() + " AND " + endDate.getTime(),
                    null, null);
        }

        // A missing or empty cursor is reported as a total of zero.
        if (sumOfCost == null || sumOfCost.getCount() == 0)
        {
            return 0;
        }

        try
        {
            // An aggregate query gives one row, so the sum is read from column 0 of the first row.
            sumOfCost.moveToFirst();
            return sumOfCost.getFloat(0);

        } finally
        {
            sumOfCost.close();
        }
    }

    /**
     * The same sum, limited to rows whose category column equals categoryId.
     */
    public float getTotalExpenditure( Date startDate, Date endDate, int categoryId)
    {
        Cursor sumOfCost;
        if (startDate == null && endDate != null)
        {
            sumOfCost = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE,
                    new String[]{"SUM(price)"},
                    "category=" + categoryId + " AND " +
                            "date <=" + endDate.getTime(), null, null);
        } else if (startDate != null && endDate == null)
        {
            sumOfCost = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE,
                    new String[]{"SUM(price)"},
                    "category=" + categoryId + " AND " +
                            "date >=" + startDate.getTime(), null, null);
        } else if (startDate == null && endDate == null)
        {
            sumOfCost = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE,
                    new String[]{"SUM(price)"},
                    "category=" + categoryId, null, null);
        } else
        {
            sumOfCost = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE,
                    new String[]{"SUM(price)"},
                    "category=" + categoryId + " AND " +
                            "date BETWEEN " + startDate.getTime() + " AND " + endDate.getTime(),
                    null, null);
        }

        if (sumOfCost == null || sumOfCost.getCount() == 0)
        {
            return 0;
        }

        try
        {
            sumOfCost.moveToFirst();
            return sumOfCost.getFloat(0);

        } finally
        {
            sumOfCost.close();
        }
    }

    /**
     * Builds one delete operation per expense, each matched by uuid, and submits them all in one
     * applyBatch call. A null or empty list returns before the resolver is touched.
     */
    public void deleteMultipleExpenditure(List<Expense> expenseList)
            throws RemoteException, OperationApplicationException
    {
        if (expenseList == null || expenseList.size() == 0)
            return;

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (int i = 0; i < expenseList.size(); i++)
        {
            Expense expense = expenseList.get(i);
            operations.add(ContentProviderOperation.newDelete(MehangaiContract.Uris.EXPENSE_TABLE)
                    .withSelection("uuid=?", new String[]{expense.getUniqueID().toString()})
                    .build());
        }

        // applyBatch takes the provider authority as a string, so it is written out here instead
        // of being taken from a URI.
        mContext.getContentResolver().applyBatch("com.belvozo.appik.mehangai.ContentProvider.AUTHORITY", operations);
    }

    /**
     * Adds up spending for a category tree three levels deep: the category itself, its direct
     * subcategories, and their subcategories. For example, if category 5 has children 7 and 8, and
     * 7 has child 9, the result is sum(5) + sum(7) + sum(9) + sum(8). Categories further down are
     * not counted.
     */
    public float getTotalExpenditureForCategory(Date startDate, Date endDate, int categoryId) throws Exception
    {
        // Ids below -1 are rejected, so -1 still passes this check.
        if(categoryId < -1)
            throw new Exception("Invalid category id");

        CategoryLab categoryLab = new CategoryLab(mContext);
        float totalCostOfExpense = 0.0f;

        totalCostOfExpense += getTotalExpenditure(startDate, endDate, categoryId);

        // getSubCategories may return null. Both loops guard against that and skip the branch.
        List<Category> subCategories = categoryLab.getSubCategories(categoryId);
        if(subCategories != null)
        {
            for(int i = 0; i < subCategories.size(); i++)
            {
                totalCostOfExpense += getTotalExpenditure(startDate, endDate, subCategories.get(i).getID());

                List<Category> subObjectCategories =
                        categoryLab.getSubCategories(subCategories.get(i).getID());

                if(subObjectCategories != null)
                {
                    for(int j = 0; j < subObjectCategories.size(); j++)
                    {
                        totalCostOfExpense +=
                                getTotalExpenditure(startDate,endDate,subObjectCategories.get(j).getID());
                    }
                }
            }
        }

        return totalCostOfExpense;
    }

    /**
     * Uses two queries: MIN(date) finds the earliest timestamp, then the rows with exactly that
     * date are fetched. Returns null when either query gives no rows.
     */
    public Expense getFirstRecord() throws Exception
    {
        Cursor minDate = mContext.getContentResolver().query(
                MehangaiContract.Uris.EXPENSE_TABLE,
                new String[]{"MIN(date)"},
                null, null,
                null);

        if (minDate == null || minDate.getCount() == 0)
        {
            return null;
        }

        minDate.moveToFirst();
        // This is the raw millisecond value. It is matched exactly in the next selection, so only
        // expenses at that instant are returned.
        long min = minDate.getLong(0);
        minDate.close();

        Cursor rec = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE,
                null,
                "date=" + min,
                null, null);

        if (rec == null || rec.getCount() == 0)
        {
            return null;
        }

        CursorWrapperExpense expense = new CursorWrapperExpense(rec);
        // If several expenses share the minimum date, the first row the provider returns is used.
        // No sort order is requested.
        expense.moveToFirst();
        Expense expense1 = expense.getExpenseFromCursor();
        expense.close();

        return expense1;
    }

    /**
     * Mirrors getFirstRecord with MAX(date), returning an expense at the latest timestamp, or null
     * when there is none.
     */
    public Expense getLatestRecord() throws Exception
    {
        Cursor maxDate = mContext.getContentResolver().query(
                MehangaiContract.Uris.EXPENSE_TABLE,
                new String[]{"MAX(date)"},
                null, null,
                null);

        if (maxDate == null || maxDate.getCount() == 0)
        {
            return null;
        }

        maxDate.moveToFirst();
        long max = maxDate.getLong(0);
        maxDate.close();

        Cursor rec = mContext.getContentResolver().query(MehangaiContract.Uris.EXPENSE_TABLE,
                null,
                "date=" + max,
                null, null);

        if (rec == null || rec.getCount() == 0)
        {
            return null;
        }
        // If several expenses share the maximum date, the first row the provider returns is used.
        // No sort order is requested.
        CursorWrapperExpense expense = new CursorWrapperExpense(rec);
        expense.moveToFirst();
        Expense expense1 = expense.getExpenseFromCursor();
        expense.close();

        return expense1;
    }
}
