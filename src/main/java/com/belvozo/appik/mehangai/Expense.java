package com.belvozo.appik.mehangai;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Model class for a working version of Expense, which stores details
 * for a specific Expense like unique id, name of expense, category, price
 * quantity etc.
 */

public class Expense implements Serializable {


    /**
     * The no-argument constructor uses this as the name, and it also satisfies the pattern in
     * setName.
     */
    public static final String DEFAULT_EXPENSE_NAME = "Unknown";
    /**
     * Decides the maximum value float expense_price can have.
     *
     */
    public static final int MAX_EXPENSE_PRICE = 9999999;
    /**
     * Unique ID for the Expense.
     */
    private UUID mUniqueID;
    /**
     * Name of the Expense.
     */
    private String mName;
    /**
     * ID of the Expense Category to which this expense belongs.
     */
    private int mCategoryID;

    /**
     * Price of the Expense.
     */
    private float mPrice;
    /**
     * Number of units of product purchased,
     * or number of times the expense was spent.
     */
    private float mQuantity;
    /**
     * Type of the quantity e.g kg
     */
    private QuantityType mQuantityType;
    /**
     * Date on which the expense was made.
     */
    private Date mDateOfExpense;
    /**
     * Whom the expense was made with, null if not set.
     */
    private String mSpentWith;
    /**
     * Currency in which expense was made.
     */
    private Currency mCurrency;
    /**
     * Location where the expense was made.
     */
    private String mLocation;
    /**
     * Description of the Expense.
     */
    private String mNote;
    /**
     * Payment mode of the Expense.
     */
    public PaymentMode mPaymentMode;
    /**
     * Creates a default Expense Object with following values:
     * "Unknown" as name
     * Empty spentWith name
     * Empty Location name
     * Empty description
     * Current date
     * CASH as payment mode
     * category id = 0
     */
    public Expense() {
        mUniqueID = UUID.randomUUID();
        mName = DEFAULT_EXPENSE_NAME;
        mCategoryID = 0;
        mPrice = 1;
        mQuantity = 1;
        mQuantityType = QuantityType.unit;
        mDateOfExpense = new Date();
        mPaymentMode = PaymentMode.CASH;
        // The currency follows the default locale at creation time. Currency.getInstance throws
        // IllegalArgumentException if that locale's country is not supported.
        mCurrency = Currency.getInstance(Locale.getDefault());
    }

    /**
     * Create a expense object with the specified categoryID, price, and expense name
     * @param categoryID
     * @param price
     * @param name
     */
    public Expense(int categoryID, float price, String name) {
        // Values are stored as given, without the checks the setters apply.
        mUniqueID = UUID.randomUUID();
        mCategoryID = categoryID;
        mPrice = price;
        mQuantity = 1;
        mQuantityType = QuantityType.unit;
        mDateOfExpense = new Date();
        mPaymentMode = PaymentMode.CASH;
        mCurrency = Currency.getInstance(Locale.getDefault());
        mName = name;
    }

    /**
     * Returns the unique id of the expense.
     * @return
     */
    public UUID getUniqueID() {
        return mUniqueID;
    }

    /**
     * Set the unique id of the expense.
     * @param uniqueID
     */
    public void setUniqueID(@NonNull UUID uniqueID) {
        mUniqueID = uniqueID;
    }

    /**
     * Returns the name of the expense
     * @return
     */
    public String getName() {
        return mName;
    }

    /**
     * Set the name of the expense
     *
     * @param name
     * @throws Exception : If name length is less than 2
     *                   or name does not match regex pattern i,e name must start with a character
     */

    public void setName(String name) throws Exception {

        if (name == null || name.length() < 2)
            throw new Exception("Invalid category name");
        name = name.trim().replaceAll("[\\s]{2,}", " ");
        // After trimming and collapsing runs of whitespace to one space, the name must start with
        // a letter and be 2 to 20 characters long. The length check above runs on the untrimmed
        // input, so a short name padded with spaces passes it and is rejected here. "  Milk   tea
        // " is stored as "Milk tea".
        Pattern validNamePattern = Pattern.compile("[a-zA-Z][a-zA-Z0-9\\s_-]{1,19}");
        // if name does not match the pattern.
        if (!validNamePattern.matcher(name).matches())
            throw new Exception("Invalid category name");
        else
            mName = name;
    }

    /**
     * Returns the unique category ID  for the expense.
     * @return
     */
    public int getCategoryID() {
        return mCategoryID;
    }

    /**
     * Set The Category for the expense
     * @param categoryID
     */
    public void setCategoryID(int categoryID) {
        mCategoryID = categoryID;
    }

    /**
     * Returns the price of the expense.
     * @return
     */
    public float getPrice() {
        return mPrice;
    }

    /**
     * Set the price of the expense.
     * @param price
     */
    public void setPrice(@NonNull float price) throws Exception {
        // Zero is allowed. NaN passes both comparisons and becomes 0 below, since (int) NaN is 0.
        // Cents are truncated, not rounded: 12.349 becomes 1234 / 100f, the float nearest 12.34.
        if (price < 0 || price > MAX_EXPENSE_PRICE)
            throw new Exception("Expense price is invalid");
        // set price with upto two decimal places
        mPrice = (int) (price * 100) / 100f;
    }

    /**
     * Returns the quantity of the expense.
     * @return
     */
    public float getQuantity() {
        return mQuantity;
    }

    /**
     * Set the quantity of the expense.
     *
     * @param quantity
     */
    public void setQuantity(float quantity) throws Exception {
        // NaN is not <= 0, so it is accepted.
        if (quantity <= 0)
            throw new Exception("Expense quantity is invalid");
        else
            mQuantity = quantity;
    }

    /**
     * Return the quantity type of the expense e.g kg,unit etc.
     * @return
     */
    public QuantityType getQuantityType() {
        return mQuantityType;
    }

    /**
     * Set the quantity type of the expense e.g kg etc.
     * If type is invalid or null, assumes unit as default
     * @param type
     */
    public void setQuantityType(String type) {

        // Matches enum names ignoring case; anything unrecognised, including null, becomes unit.
        QuantityType quantityType = QuantityType.unit;
        if (type == null) mQuantityType = quantityType;
        else if (type.equalsIgnoreCase(String.valueOf(QuantityType.Kg)))
            quantityType = QuantityType.Kg;
        else if (type.equalsIgnoreCase(String.valueOf(QuantityType.l)))
            quantityType = QuantityType.l;
        else if (type.equalsIgnoreCase(String.valueOf(QuantityType.g)))
            quantityType = QuantityType.g;
        else if (type.equalsIgnoreCase(String.valueOf(QuantityType.ml)))
            quantityType = QuantityType.ml;

        this.mQuantityType = quantityType;
    }

    /**
     * Returns the date on which expense was spent.
     * @return
     */
    public Date getDateOfExpense() {
        return mDateOfExpense;
    }

    /**
     * Set the date of expense
     * @param date
     */
    public void setDateOfExpense(@NonNull Date date) {
        mDateOfExpense = date;
    }

    /**
     * Returns whom the expense was made with.
     * @return
     */
    public String getSpentWith() {
        return mSpentWith;
    }

    /**
     * Set whom the expense was made with.
     * if name is null, sets spent with to null,
     * if name length < 2 , throw exception
     * if name does not match regex, throw exception
     *
     * @param name
     * @throws Exception
     */
    public void setSpentWith(String name) throws Exception {
        if (name == null) {
            mSpentWith = null;
            return;
        }

        if (name.length() < 2) throw new Exception("Invalid spent with name");
        name = name.trim().replaceAll("[\\s]{2,}", " ");
        // Same rules as the name, but the result may be 2 to 49 characters long.
        Pattern validNamePattern = Pattern.compile("[a-zA-Z][a-zA-Z0-9\\s_-]{1,48}");
        // if name does not match the pattern.
        if (!validNamePattern.matcher(name).matches())
            throw new Exception("Invalid spent with name");
        else
            mSpentWith = name;
    }

    /**
     * Return currency of the expense
     * @return
     */
    public Currency getCurrency() {
        return mCurrency;
    }

    /**
     * Set the currency of the expense
     * @param currency
     */
    public void setCurrency(@NonNull Currency currency) {
        mCurrency = currency;
    }

    /**
     * Return the location of the expense.
     * @return
     */
    public String getLocation() {
        return mLocation;
    }

    /**
     * Set the location of the expense.
     *@param location
     * @throws Exception
     */
    public void setLocation(String location) throws Exception {
        if (location == null) {
            mLocation = null;
            return;
        }
        if (location.length() < 2) throw new Exception("Invalid expense location name");
        location = location.trim().replaceAll("[\\s]{2,}", " ");
        // Same rules as the name, but the result may be 2 to 50 characters long.
        Pattern validNamePattern = Pattern.compile("[a-zA-Z][a-zA-Z0-9\\s_-]{1,49}");
        // if name does not match the pattern.
        if (!validNamePattern.matcher(location).matches())
            throw new Exception("Invalid expense location name");
        else
            mLocation = location;
    }

    /**
     * Returns the note of the expense.
     * @return
     */
    public String getNote() {
        return mNote;
    }

    /**
     * Set the note of the expense
     * @param note
     */
    public void setNote(String note) {
        // An empty note is stored as null; a longer one is cut to its first 200 characters.
        if (note == null || note.length() == 0) mNote = null;
        else if (note.length() <= 200) mNote = note;
        else mNote = note.substring(0, 200);
    }

    /**
     * Returns payment mode of the expense.
     * @return
     */
    public PaymentMode getPaymentMode() {
        return mPaymentMode;
    }

    /**
     * Set the payment mode of the expense
     * @param paymentMode
     */
    public void setPaymentMode(String paymentMode) {

        // Matches enum names ignoring case; null and unrecognised values become CASH.
        PaymentMode temp = PaymentMode.CASH;
        if (paymentMode == null) {
            mPaymentMode = temp;
            return;
        }
        if (paymentMode.equalsIgnoreCase(PaymentMode.CHEQUE.toString()))
            temp = PaymentMode.CHEQUE;
        else if (paymentMode.equalsIgnoreCase(PaymentMode.ONLINE.toString()))
            temp = PaymentMode.ONLINE;
        else if (paymentMode.equalsIgnoreCase(PaymentMode.OTHERS.toString()))
            temp = PaymentMode.OTHERS;

        this.mPaymentMode = temp;
    }

    /**
     * Returns the image name for the expense
     *
     * @return returns the image name i,e : "IMG_uniqueID.JPG"
     */
    public String getImageName() {
        // The file name follows the unique ID, so setUniqueID changes which image the expense
        // points to.
        return "IMG_" + mUniqueID + ".JPG";
    }

    /**
     * setPaymentMode compares input strings against these constant names, so renaming a constant
     * changes which strings are recognised.
     */
    public enum PaymentMode {CASH, CHEQUE, ONLINE, OTHERS}

    /**
     * setQuantityType compares input strings against these constant names, so renaming a constant
     * changes which strings are recognised.
     */
    public enum QuantityType {Kg, g, l, ml, unit}
}
