package com.belvozo.appik.mehangai;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * A single earnings entry. It is Serializable so it can be placed in a Bundle or Intent, and every
 * field type, including Currency, is serializable too.
 */
public class Earnings implements Serializable {

    public static final String DEFAULT_EARNINGS_NAME = "Unknown";
    public static final int MAX_EARNINGS_PRICE = 9999999;
    public PaymentMode mPaymentMode;

    /**
     * Comments is an optional extra field of up to 200 characters.
     */
    private String mComments;
    /**
     * Note is an optional extra field of plain text, up to 200 characters.
     */
    private String mNote;

    private String mLocation;

    private String mReceivedFrom;

    private Date mDateOfEarnings;

    private int mCategoryID;

    private float mPrice;

    private Currency mCurrency;

    private String mName;

    /**
     * Each instance gets a fresh random ID. getImageName is derived from it, so replacing the ID
     * through setUniqueID also changes the image file name.
     */
    private UUID mUniqueID = UUID.randomUUID();

    public String getmComments() {
        return mComments;
    }

    /**
     * Null and empty input both store null. Longer text is cut to its first 200 characters.
     */
    public void setmComments(String mComments) {
        if(mComments==null){
            this.mComments = null;
            return;
        }
        if(mComments.length()==0){
            this.mComments = null;
        }else if(mComments.length()>200){
            this.mComments = mComments.substring(0,200);
        }else{
            this.mComments = mComments;
        }
    }


    public Currency getCurrency() {
        return mCurrency;
    }

    public void setCurrency(Currency currency) {
        this.mCurrency = currency;
    }

    /**
     * The image file name, Name of the image will be IMG_UUID.JPG
     */
    public String getImageName(){
        return "IMG_"+mUniqueID+".JPG";
    }

    public enum PaymentMode{
        CASH, CHEQUE, ONLINE, OTHERS
    }

    public Earnings() {
        mName = DEFAULT_EARNINGS_NAME;
        mCategoryID = EarningsCategory.DEFAULT_ID;
        mPrice = 1;
        mDateOfEarnings = new Date();
        mPaymentMode = PaymentMode.CASH;
        mCurrency = Currency.getInstance(Locale.getDefault());
    }

    /**
     * Name and price are stored as given here, without the checks in setName and setPrice.
     */
    public Earnings(int categoryID, float price,String name) {
        this.mCategoryID = categoryID;
        this.mPrice = price;
        this.mDateOfEarnings = new Date();
        this.mPaymentMode = PaymentMode.CASH;
        this.mName = name;
        this.mCurrency = Currency.getInstance(Locale.getDefault());

    }

    public UUID getUniqueID() {
        return mUniqueID;
    }

    public void setUniqueID(@NonNull UUID mUniqueID) {
        this.mUniqueID = mUniqueID;
    }

    public String getName() {
        return mName;
    }

    /**
     * After trimming and collapsing whitespace runs to one space, the name must be a letter
     * followed by 1–19 letters, digits, whitespace, '_' or '-', giving 2–20 characters. For
     * example, "  Side   job " becomes "Side job". The length check runs before trimming, so " a"
     * passes it and then fails the pattern. A lone tab or newline is not replaced.
     */
    public void setName(String name) throws Exception {
        //validate the category name before setting it up
        if(name == null || name.length()<2) throw new Exception("Invalid category name");
        //replace multiple white spaces with single space and trim the string.
        name = name.trim().replaceAll("[\\s]{2,}"," ");
        if(!Pattern.compile("[a-zA-Z][a-zA-Z0-9\\s_-]{1,19}").matcher(name).matches()) throw new Exception("Invalid category name");

        //name entered is valid, so enter it and move on.
        this.mName = name;

    }

    public int getCategoryID() {
        return mCategoryID;
    }

    public void setCategoryID(int categoryID) {
        this.mCategoryID = categoryID;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setPrice(@NonNull float price) throws Exception {
        //price should be positive
        if(price < 0 || price> MAX_EARNINGS_PRICE) throw new Exception("Earnings price is invalid");
        // Truncates to two decimals instead of rounding: 12.349 becomes 1234.9, is cast to 1234,
        // and ends up as 12.34. Zero and MAX_EARNINGS_PRICE itself are both accepted.
        this.mPrice = (int) (price*100)/100f;
    }

    public Date getDateOfEarnings() {
        return mDateOfEarnings;
    }

    public void setDateOfEarnings(@NonNull Date dateOfEarnings) {
        this.mDateOfEarnings = dateOfEarnings;
    }

    public String getReceivedFrom() {
        return mReceivedFrom;
    }

    /**
     * Same normalization and first-letter rule as setName, but 2–49 characters are allowed. Null
     * clears the value.
     */
    public void setReceivedFrom(String mSpentWith) throws Exception {
        //If mSpentWith is null then return
        if(mSpentWith == null){
            this.mReceivedFrom = null;
            return;
        }
        //If mSpentWith name is shorter than 2 then throwing exception
        if((mSpentWith).length()<2){throw new Exception("Invalid spent with name");}
        //replace multiple white spaces with single space and trim the string.
        mSpentWith = mSpentWith.trim().replaceAll("[\\s]{2,}"," ");
        //if mSpentWith name doesn't match the regex value then throwing exception.
        if(!Pattern.compile("[a-zA-Z][a-zA-Z0-9\\s_-]{1,48}").matcher(mSpentWith).matches()) throw new Exception("Invalid spent with name");

        //else spent with name is set
        this.mReceivedFrom = mSpentWith;
    }

    public String getLocation() {
        return mLocation;
    }

    /**
     * Same normalization and first-letter rule as setName, with 2–50 characters allowed. Null
     * clears the value.
     */
    public void setLocation(String mLocation) throws Exception {
        //If Earnings Location name is null then clear it and return.
        if(mLocation == null) {
            this.mLocation = null;
            return;
        }
        //If the Earnings Location is shorter than 2 then throw exception
        if((mLocation).length()<2) throw new Exception("Invalid Earnings location name");

        //replace multiple white spaces with single space and trim the string.
        mLocation = mLocation.trim().replaceAll("[\\s]{2,}"," ");
        //if earnings Earnings Location does not match the regular expression, then throw exception
        if (!Pattern.compile("[a-zA-Z][a-zA-Z0-9\\s_-]{1,49}").matcher(mLocation).matches()) {
            throw new Exception("Invalid Earnings location name");
        }
        this.mLocation = mLocation;
    }

    public String getNote() {
        return mNote;
    }


    /**
     * Same rules as setmComments: null and empty become null, and text over 200 characters is cut
     * to its first 200.
     */
    public void setNote(String mNote) {
        if(mNote==null){
            this.mNote = null;
            return;
        }
        if(mNote.length() == 0){
            this.mNote = null;
        }else if(mNote.length()>200){
            this.mNote = mNote.substring(0,200);
        }else{
            this.mNote = mNote;
        }
    }

    public PaymentMode getPaymentMode() {
        return mPaymentMode;
    }

    /**
     * Matching is case-insensitive on the enum names. Null, "cash" and any unknown text all leave
     * the mode as CASH.
     */
    public void setPaymentMode(String paymentMode) {
        //enter default value and move on
        this.mPaymentMode = PaymentMode.CASH;
        if(paymentMode == null) return;

        if(paymentMode.equalsIgnoreCase(PaymentMode.CHEQUE.toString())){
            this.mPaymentMode = PaymentMode.CHEQUE;
        }else if(paymentMode.equalsIgnoreCase(PaymentMode.ONLINE.toString())){
            this.mPaymentMode = PaymentMode.ONLINE;
        }else if(paymentMode.equalsIgnoreCase(PaymentMode.OTHERS.toString())){
            this.mPaymentMode = PaymentMode.OTHERS;
        }
    }

}
