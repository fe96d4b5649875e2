/*
 * Serves four SQLite tables (expense, category, earnings and earnings_category) through Android's
 * content provider interface, choosing the table by comparing the request Uri with the four table
 * Uris in MehangaiContract. Every method gets its database from the one helper built in onCreate,
 * so onCreate must run before any other call. Any exception, including an unknown Uri, is caught
 * and printed, and the method then returns its default: a null cursor or Uri, or zero rows.
 * applyBatch runs a list of operations in one transaction, and each operation calls back into the
 * methods here.
 */
package com.belvozo.appik.mehangai.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.belvozo.appik.mehangai.Database.MehangaiDatabaseHelper;

import java.util.ArrayList;

public class MehangaiContentProvider extends ContentProvider {
    /**
     * Tag for the debug line written by query; no other method logs.
     */
    private static final String LOG_TAG = "ContentProvider";
    /**
     * Created in onCreate and used by every method; it is null until the system has run onCreate.
     */
    MehangaiDatabaseHelper mMehangaiDatabaseHelper;

    // Setup the helper to open the database and return the local data
    @Override
    public boolean onCreate() {
        // The system attaches the context before calling onCreate, so getContext is usable here,
        // and returning true reports that the provider loaded.
        mMehangaiDatabaseHelper = new MehangaiDatabaseHelper(getContext());
        return true;
    }

    // Return the cursor based on the URI path
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        Log.d(LOG_TAG, "query with uri=" + uri);
        // Stays null if the Uri matches no table or the query throws, and that null is what the
        // caller receives.
        Cursor mCursor = null;
        SQLiteDatabase database = mMehangaiDatabaseHelper.getReadableDatabase();

        try {
            // Uri.compareTo compares whole string forms, so only the exact table Uri matches; the
            // expense Uri with /5 appended falls through to the last branch.
            if (uri.compareTo(MehangaiContract.Uris.EXPENSE_TABLE) == 0) {
                // Group-by and having are passed as null, so selection, selectionArgs and
                // sortOrder are the caller's only controls over the rows.
                mCursor = database.query(MehangaiContract.Tables.EXPENSE_TABLE, projection, selection,
                        selectionArgs, null, null, sortOrder);
            } else if (uri.compareTo(MehangaiContract.Uris.CATEGORY_TABLE) == 0) {
                mCursor = database.query(MehangaiContract.Tables.CATEGORY_TABLE, projection, selection,
                        selectionArgs, null, null, sortOrder);
            } else if (uri.compareTo(MehangaiContract.Uris.EARNINGS_TABLE) == 0) {
                mCursor = database.query(MehangaiContract.Tables.EARNINGS_TABLE, projection, selection,
                        selectionArgs, null, null, sortOrder);
            } else if (uri.compareTo(MehangaiContract.Uris.EARNINGS_CATEGORY_TABLE) == 0) {
                mCursor = database.query(MehangaiContract.Tables.EARNINGS_CATEGORY_TABLE, projection, selection,
                        selectionArgs, null, null, sortOrder);
            } else {
                // Thrown only to reach the catch below, which prints it and leaves the cursor
                // null.
                throw new Exception("Invalid URI");
            }
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }

        return mCursor;
    }

    // Return the content type
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // The same constant is returned for every Uri, known or not.
        return MehangaiContract.CONTENT_TYPE;
    }

    // Insert new values into the table
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Stays null when the Uri matches no table or the insert throws.
        Uri insertedUri = null;
        SQLiteDatabase database = mMehangaiDatabaseHelper.getWritableDatabase();
        long rowID;
        try {
            if (uri.compareTo(MehangaiContract.Uris.EXPENSE_TABLE) == 0) {
                // The null-column hack is null, so values must hold at least one column for SQLite
                // to build the insert statement.
                rowID = database.insert(MehangaiContract.Tables.EXPENSE_TABLE,
                        null, values);
                // The result is the table Uri with the new row id appended; row 12 in expense
                // gives the expense Uri followed by /12.
                insertedUri = Uri.withAppendedPath(MehangaiContract.Uris.EXPENSE_TABLE,
                        String.valueOf(rowID));
            } else if (uri.compareTo(MehangaiContract.Uris.CATEGORY_TABLE) == 0) {
                rowID = database.insert(MehangaiContract.Tables.CATEGORY_TABLE,
                        null, values);
                insertedUri = Uri.withAppendedPath(MehangaiContract.Uris.CATEGORY_TABLE,
                        String.valueOf(rowID));
            } else if (uri.compareTo(MehangaiContract.Uris.EARNINGS_TABLE) == 0) {
                rowID = database.insert(MehangaiContract.Tables.EARNINGS_TABLE,
                        null, values);
                insertedUri = Uri.withAppendedPath(MehangaiContract.Uris.EARNINGS_TABLE,
                        String.valueOf(rowID));
            } else if (uri.compareTo(MehangaiContract.Uris.EARNINGS_CATEGORY_TABLE) == 0) {
                rowID = database.insert(MehangaiContract.Tables.EARNINGS_CATEGORY_TABLE,
                        null, values);
                insertedUri = Uri.withAppendedPath(MehangaiContract.Uris.EARNINGS_CATEGORY_TABLE,
                        String.valueOf(rowID));
            } else {
                throw new Exception("Invalid URI");
            }
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }

        return insertedUri;
    }

    // Delete rows from the table for the given selection and selection arguments
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Zero is returned when no row matched, when the Uri is unknown or when the delete throws;
        // a null selection deletes every row and returns their count.
        int rowsDeleted = 0;
        SQLiteDatabase database = mMehangaiDatabaseHelper.getWritableDatabase();

        try {
            if (uri.compareTo(MehangaiContract.Uris.EXPENSE_TABLE) == 0) {
                rowsDeleted = database.delete(MehangaiContract.Tables.EXPENSE_TABLE, selection, selectionArgs);
            } else if (uri.compareTo(MehangaiContract.Uris.CATEGORY_TABLE) == 0) {
                rowsDeleted = database.delete(MehangaiContract.Tables.CATEGORY_TABLE, selection, selectionArgs);
            } else if (uri.compareTo(MehangaiContract.Uris.EARNINGS_TABLE) == 0) {
                rowsDeleted = database.delete(MehangaiContract.Tables.EARNINGS_TABLE, selection, selectionArgs);
            } else if (uri.compareTo(MehangaiContract.Uris.EARNINGS_CATEGORY_TABLE) == 0) {
                rowsDeleted = database.delete(MehangaiContract.Tables.EARNINGS_CATEGORY_TABLE, selection, selectionArgs);
            } else {
                throw new Exception("Invalid URI");
            }
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }

        return rowsDeleted;
    }

    // Update the table for the given selection and selection arguments
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        // Zero is returned when no row matched, when the Uri is unknown or when the update throws;
        // a null selection updates every row of the table.
        int rowsUpdated = 0;
        SQLiteDatabase database = mMehangaiDatabaseHelper.getWritableDatabase();

        try {
            if (uri.compareTo(MehangaiContract.Uris.EXPENSE_TABLE) == 0) {
                rowsUpdated = database.update(MehangaiContract.Tables.EXPENSE_TABLE,
                        values, selection, selectionArgs);
            } else if (uri.compareTo(MehangaiContract.Uris.CATEGORY_TABLE) == 0) {
                rowsUpdated = database.update(MehangaiContract.Tables.CATEGORY_TABLE,
                        values, selection, selectionArgs);
            } else if (uri.compareTo(MehangaiContract.Uris.EARNINGS_TABLE) == 0) {
                rowsUpdated = database.update(MehangaiContract.Tables.EARNINGS_TABLE,
                        values, selection, selectionArgs);
            } else if (uri.compareTo(MehangaiContract.Uris.EARNINGS_CATEGORY_TABLE) == 0) {
                rowsUpdated = database.update(MehangaiContract.Tables.EARNINGS_CATEGORY_TABLE,
                        values, selection, selectionArgs);
            } else {
                throw new Exception("Invalid URI");
            }
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }

        return rowsUpdated;
    }

    // Apply the set of all the operations.
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Create an array to store results
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];

        // The transaction is begun on this handle, while the operations' own calls into insert,
        // update and delete fetch their database from the same helper.
        SQLiteDatabase database = mMehangaiDatabaseHelper.getWritableDatabase();

        try {
            // Start the transaction and apply the operations
            database.beginTransaction();
            // Operations run strictly in list order, because later ones may read back-references
            // from earlier results.
            for (int i = 0; i < operations.size(); i++) {
                // Get the operation and apply it individually
                ContentProviderOperation operation = operations.get(i);
                // Passing i as the count limits back-references to results[0] through
                // results[i-1], the entries already filled; apply dispatches to this provider's
                // insert, update, delete or query.
                ContentProviderResult result = operation.apply(this, results, i);

                // Add the result to the list
                results[i] = result;
            }
            // Mark the operation as successful after all the operations are done
            database.setTransactionSuccessful();
        } finally {
            // If any operation throws before setTransactionSuccessful, ending the transaction here
            // rolls back the whole batch. The database stays open, as the helper shares it with
            // every other call.
            database.endTransaction();
        }
        // Reached only when every operation returned; an exception from apply leaves this method
        // after the rollback and reaches the caller instead.
        return results;
    }
}
