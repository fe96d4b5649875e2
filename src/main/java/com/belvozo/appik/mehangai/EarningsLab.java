/*
 * Reads and writes earnings records through the app's content provider, mapping each Earnings
 * object to a row keyed by its uuid string and reading rows back through CursorWrapperExpense.
 * Date filters compare the stored date column, which holds milliseconds since the epoch, and the
 * bounds are written directly into the selection strings. List queries sort newest first. Totals
 * use SUM(price) per date range and optional category, and the category-tree total combines those
 * sums with subcategory lookups from EarningsCategoryLab. Several reads return null rather than an
 * empty list or an exception when nothing matches.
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

public class EarningsLab {
    /**
     * Context whose ContentResolver handles every query, insert, update, delete and batch in this
     * class.
     */
    Context mContext;

    public EarningsLab(Context context) {
        mContext =context;
    }

    /**
     * Column mapping shared by insert and update. The UUID and payment mode are stored as strings,
     * the date as epoch milliseconds, and the category as its integer ID. A null date or payment
     * mode throws here because their methods are called directly.
     */
    public ContentValues makeContentValues(@NonNull Earnings earnings) {
        ContentValues row = new ContentValues();
        row.put("uuid", String.valueOf(earnings.getUniqueID()));
        row.put("name", earnings.getName());
        row.put("category", earnings.getCategoryID());
        row.put("price", earnings.getPrice());
        row.put("date", earnings.getDateOfEarnings().getTime());
        row.put("received_from", earnings.getReceivedFrom());
        row.put("location", earnings.getLocation());
        row.put("note", earnings.getNote());
        row.put("comments", earnings.getmComments());
        row.put("payment_mode", earnings.getPaymentMode().toString());
        return row;
    }
    /**
     * Failure is detected only from the returned URI: a null URI or a row ID of -1 throws.
     */
    public void insertEarnings(Earnings earnings) throws Exception {
        ContentValues row = makeContentValues(earnings);
        Uri uri=mContext.getContentResolver().insert(MehangaiContract.Uris.EARNINGS_TABLE,row);
        if(uri==null||ContentUris.parseId(uri)==-1)
            throw new Exception("Failed to insert  into database");
    }

    /**
     * The row is matched by uuid and every mapped column is rewritten, including uuid with its
     * unchanged value. The count of updated rows is discarded, so an unknown uuid changes nothing
     * and raises no error.
     */
    public void updateEarnings(Earnings earnings) throws Exception {
        ContentValues row = makeContentValues(earnings);
        mContext.getContentResolver().update(MehangaiContract.Uris.EARNINGS_TABLE, row, "uuid=?", new String[] {earnings.getUniqueID().toString()});
    }
    /**
     * Removes any row whose uuid matches. The deleted-row count is discarded, as in
     * updateEarnings.
     */
    public void deleteEarnings(Earnings earnings) throws Exception {
        mContext.getContentResolver().delete(MehangaiContract.Uris.EARNINGS_TABLE, "uuid=?", new String[]{earnings.getUniqueID().toString()});
    }

    /**
     * Throws when no row has the uuid; when one does, only the first row is turned into an
     * Earnings.
     */
    public Earnings getEarnings(UUID earningsID) throws Exception {
        Cursor cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, null, "uuid=?", new String[] {earningsID.toString()}, null);
        if(cursor==null||cursor.getCount()==0) {
            if(cursor!=null) cursor.close();
            throw new Exception("No earnings found with ID="+earningsID);
        }

        CursorWrapperExpense cursorWrapper=new CursorWrapperExpense(cursor);
        cursorWrapper.moveToFirst();
        Earnings earnings=cursorWrapper.getEarningsFromCursor();
        cursorWrapper.close();
        return earnings;
    }

    /**
     * Results are newest first. With only end given, rows at or before end are kept. With only
     * start given, rows at or after start are kept. With both, BETWEEN includes both bounds.
     * Returns null, not an empty list, when nothing matches.
     */
    public List<Earnings> getEarningsBetween(Date start, Date end) throws Exception {
        Cursor cursor;
        if(start == null && end !=null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, null, "date <="+end.getTime(), null, "date DESC");
        else if(start!=null && end ==null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, null, "date >="+start.getTime(), null, "date DESC");
        else if(start==null && end==null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, null, null, null, "date DESC");
        else
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, null, "date BETWEEN "+start.getTime()+ " AND "+end.getTime(), null, "date DESC");

        if(cursor==null||cursor.getCount()==0) {
            if(cursor!=null) cursor.close();
            return null;
        }

        CursorWrapperExpense cursorWrapperExpense=new CursorWrapperExpense(cursor);

        List<Earnings> earningsList=new ArrayList<>();
        try {
            while (cursorWrapperExpense.moveToNext())
            {
                Earnings earnings=cursorWrapperExpense.getEarningsFromCursor();
                earningsList.add(earnings);
            }

        }
        finally {
            cursorWrapperExpense.close();
        }
        return earningsList;
    }
    /**
     * Uses the same four date cases as the two-argument overload, each joined by AND to
     * category=categoryID. Only that exact category matches, not its children, and an empty result
     * again gives null.
     */
    public List<Earnings> getEarningsBetween(Date start, Date end, int categoryID) throws Exception {
        Cursor cursor;
        if(start == null && end !=null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, null, "category="+categoryID+" AND date <="+end.getTime(), null, "date DESC");
        else if(start!=null && end ==null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, null, "category="+categoryID+" AND date >="+start.getTime(), null, "date DESC");
        else if(start==null && end==null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, null, "category="+categoryID, null, "date DESC");
        else
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, null, "category="+categoryID+" AND date BETWEEN "+start.getTime()+ " AND "+end.getTime(), null, "date DESC");

        if(cursor==null||cursor.getCount()==0) {
            if(cursor!=null) cursor.close();
            return null;
        }

        CursorWrapperExpense cursorWrapperExpense=new CursorWrapperExpense(cursor);

        List<Earnings> earningsList=new ArrayList<>();
        try {
            while (cursorWrapperExpense.moveToNext())
            {
                Earnings earnings=cursorWrapperExpense.getEarningsFromCursor();
                earningsList.add(earnings);
            }

        }
        finally {
            cursorWrapperExpense.close();
        }
        return earningsList;
    }
    /**
     * Sums price over the same four date cases as getEarningsBetween and reads the one aggregate
     * row as a float. A missing cursor or an empty cursor gives 0.
     */
    public float getTotalEarnings(Date start, Date end) {
        Cursor cursor;
        if(start == null && end !=null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, new String[]{"SUM(price)"}, "date <="+end.getTime(), null, null);
        else if(start!=null && end ==null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, new String[]{"SUM(price)"}, "date >="+start.getTime(), null, null);
        else if(start==null && end==null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, new String[]{"SUM(price)"}, null, null, null);
        else
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, new String[]{"SUM(price)"}, "date BETWEEN "+start.getTime()+ " AND "+end.getTime(), null, null);

        if(cursor==null||cursor.getCount()==0)
            return 0;

        float total;
        try {
            cursor.moveToFirst();
            total= cursor.getFloat(0);
        }

        finally {
            cursor.close();
        }
        return total;

    }
    /**
     * Same as the two-argument total but limited to one category ID.
     * getTotalExpenditureForCategory calls this once for every category it visits.
     */
    public float getTotalEarnings(Date start, Date end,int categoryID) {
        Cursor cursor;
        if(start == null && end !=null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, new String[]{"SUM(price)"}, "category="+categoryID+" AND date <="+end.getTime(), null, null);
        else if(start!=null && end ==null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, new String[]{"SUM(price)"}, "category="+categoryID+" AND date >="+start.getTime(), null, null);
        else if(start==null && end==null)
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, new String[]{"SUM(price)"}, "category="+categoryID, null, null);
        else
            cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, new String[]{"SUM(price)"}, "category="+categoryID+" AND date BETWEEN "+start.getTime()+ " AND "+end.getTime(), null, null);

        if(cursor==null||cursor.getCount()==0)
            return 0;

        float total;
        try {
            cursor.moveToFirst();
            total= cursor.getFloat(0);
        }

        finally {
            cursor.close();
        }
        return total;

    }

    /**
     * Builds one delete operation per item, each selecting by uuid, and applies them together
     * through applyBatch under the provider authority string. A null or empty list returns before
     * any provider call.
     */
    public void deleteMultipleEarnings(List<Earnings> earningsList) throws RemoteException, OperationApplicationException {
        if(earningsList==null||earningsList.size()==0)
            return;
        ArrayList<ContentProviderOperation> operations=new ArrayList<>();
        Earnings earnings;
        for (int i = 0; i < earningsList.size(); i++) {
            earnings = earningsList.get(i);
            operations.add(ContentProviderOperation.newDelete(MehangaiContract.Uris.EARNINGS_TABLE).withSelection("uuid=?", new String[]{earnings.getUniqueID().toString()}).build());
        }
        mContext.getContentResolver().applyBatch("com.belvozo.appik.mehangai.ContentProvider.AUTHORITY",operations);
    }

    /**
     * Adds the category's own total, then each direct child's total, then each grandchild's total.
     * Categories more than two levels below categoryID are not counted. For example, category 1
     * with child 5 and grandchild 8 sums the totals for 1, 5 and 8. IDs below -1 throw; -1 is
     * accepted, and its children are the categories whose parent is -1.
     */
    public float getTotalExpenditureForCategory(Date start, Date end, int categoryID) throws Exception {
        if(categoryID <-1)
            throw new Exception("Invalid earnings category id");

        EarningsCategoryLab categoryLab=new EarningsCategoryLab(mContext);
        float expenditure= getTotalEarnings(start,end, categoryID);

        // getSubCategories returns null when a category has no children, so each null check skips
        // that level.
        List<EarningsCategory> earningsCategories=categoryLab.getSubCategories(categoryID);
        if(earningsCategories!=null)
        {
            for (int i = 0; i < earningsCategories.size(); i++) {

                expenditure+= getTotalEarnings(start,end,earningsCategories.get(i).getID());
                List<EarningsCategory> subCategories=categoryLab.getSubCategories(earningsCategories.get(i).getID());
                if(subCategories!=null)
                {
                    for (int j = 0; j < subCategories.size(); j++) {
                        expenditure+= getTotalEarnings(start, end, subCategories.get(j).getID());
                    }
                }
            }

        }
        return expenditure;
    }

    /**
     * Works in two steps: find the smallest date, then fetch the rows with exactly that date. When
     * several rows share that date, the first row the cursor returns is used. Null comes back when
     * either query yields no cursor or no rows.
     */
    public Earnings getFirstRecord() throws Exception {
        Cursor earningsCursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE,new String[]{"MIN(date)"}, null, null, null);
        if(earningsCursor==null||earningsCursor.getCount()==0)
            return null;
        earningsCursor.moveToFirst();
        long minDate=earningsCursor.getLong(0);
        earningsCursor.close();
        Cursor cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, null, "date="+minDate, null, null);
        if(cursor==null||cursor.getCount()==0)
            return null;
        CursorWrapperExpense cursorWrapper=new CursorWrapperExpense(cursor);
        cursorWrapper.moveToFirst();
        Earnings earnings=cursorWrapper.getEarningsFromCursor();
        cursorWrapper.close();
        return earnings;
    }

    /**
     * Mirror of getFirstRecord using MAX(date), so it returns a row that has the newest date.
     */
    public Earnings getLatestRecord() throws Exception {
        Cursor earningsCursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE,new String[]{"MAX(date)"}, null, null, null);
        if(earningsCursor==null||earningsCursor.getCount()==0)
            return null;
        earningsCursor.moveToFirst();
        long maxDate=earningsCursor.getLong(0);
        earningsCursor.close();
        Cursor cursor=mContext.getContentResolver().query(MehangaiContract.Uris.EARNINGS_TABLE, null, "date="+maxDate, null, null);
        if(cursor==null||cursor.getCount()==0)
            return null;
        CursorWrapperExpense cursorWrapper=new CursorWrapperExpense(cursor);
        cursorWrapper.moveToFirst();
        Earnings earnings=cursorWrapper.getEarningsFromCursor();
        cursorWrapper.close();
        return earnings;
    }
}
