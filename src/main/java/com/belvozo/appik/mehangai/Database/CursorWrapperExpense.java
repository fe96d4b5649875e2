/*
 * Turns the row at a cursor's current position into an Expense or an Earnings object, reading each
 * column by name and converting it to the type its setter takes. The caller must move the cursor
 * onto a row first, because neither method moves it. Both read uuid, name, category, price, date,
 * location, note and payment_mode; the expense method adds quantity, quantity_type, spent_with and
 * currency, and the earnings method adds received_from and comments.
 */
package com.belvozo.appik.mehangai.Database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belvozo.appik.mehangai.Earnings;
import com.belvozo.appik.mehangai.Expense;

import java.util.Currency;
import java.util.Date;
import java.util.UUID;

public class CursorWrapperExpense extends CursorWrapper {

    /**
     * Creates a cursor wrapper.
     *
     * @param cursor The underlying cursor to wrap.
     */
    public CursorWrapperExpense(Cursor cursor) {
        super(cursor);
    }

    // Function to convert from cursor to expense object with the current cursor item
    public Expense getExpenseFromCursor() throws Exception {
        // The uuid column must hold a standard UUID string, or UUID.fromString throws
        // IllegalArgumentException out of this method.
        Expense expense = new Expense();

        // Set all the properties
        expense.setUniqueID(UUID.fromString(getString(getColumnIndex(
                "uuid"))));
        expense.setName(getString(getColumnIndex("name")));
        expense.setCategoryID(getInt(getColumnIndex("category")));
        // Price and quantity are read as float, so stored values with more precision are rounded.
        expense.setPrice(getFloat(getColumnIndex("price")));
        expense.setQuantity(getFloat(getColumnIndex("quantity")));
        expense.setQuantityType(getString(getColumnIndex("quantity_type")));
        // The date column holds epoch milliseconds; 86400000 becomes midnight UTC on 2 January
        // 1970.
        long dateMillis = getLong(getColumnIndex("date"));
        Date date = new Date(dateMillis);
        expense.setDateOfExpense(date);
        expense.setSpentWith(getString(getColumnIndex("spent_with")));
        // The currency column must hold an ISO 4217 code such as USD, or Currency.getInstance
        // throws; a null value throws NullPointerException.
        expense.setCurrency(Currency.getInstance(getString(getColumnIndex("currency"))));
        expense.setLocation(getString(getColumnIndex("location")));
        expense.setNote(getString(getColumnIndex("note")));
        expense.setPaymentMode(getString(getColumnIndex("payment_mode")));

        return expense;
    }

    // Function to convert from cursor to earnings object with the current cursor item
    public Earnings getEarningsFromCursor() throws Exception {
        Earnings earnings = new Earnings();

        // Set all the properties
        earnings.setUniqueID(UUID.fromString(getString(getColumnIndex(
                "uuid"))));
        earnings.setName(getString(getColumnIndex("name")));
        earnings.setCategoryID(getInt(getColumnIndex("category")));
        earnings.setPrice(getFloat(getColumnIndex("price")));
        long dateMillis = getLong(getColumnIndex("date"));
        Date date = new Date(dateMillis);
        earnings.setDateOfEarnings(date);
        earnings.setReceivedFrom(getString(getColumnIndex("received_from")));
        earnings.setLocation(getString(getColumnIndex("location")));
        earnings.setNote(getString(getColumnIndex("note")));
        earnings.setPaymentMode(getString(getColumnIndex("payment_mode")));
        earnings.setmComments(getString(getColumnIndex("comments")));

        return earnings;
    }
}
