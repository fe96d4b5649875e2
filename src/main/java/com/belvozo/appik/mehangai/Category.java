/*
 * Holds one expense category whose setters check input and throw a generic Exception on a bad
 * value, leaving the field as it was. A new instance is the "Others" fallback: ID 0, parent -1 and
 * icon "Others.png".
 */
package com.belvozo.appik.mehangai;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Category
{
    public final static int DEFAULT_ID = 0;
    public final static String DEFAULT_CATEGORY_NAME = "Others";
    /**
     * A parent of -1 marks a top-level category, and it is the smallest parent value the setter
     * accepts.
     */
    public final static int MAIN_SUPER_CATEGORY_ID=-1;
    public final static int MAIN_SUPER_CATEGORY_Money_ID=9;


    private int mID=DEFAULT_ID;
    private String mName=DEFAULT_CATEGORY_NAME;
    private int mSuperCategoryID=MAIN_SUPER_CATEGORY_ID;
    private String mIconPath=DEFAULT_CATEGORY_NAME+".png";



    public int getID()
    {
        return mID;
    }

    public void setID(int id) throws Exception {
        if(id<DEFAULT_ID)
        {
            throw new Exception("Category ID is Negative");
        }
        mID=id;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name) throws Exception {
        // The length check runs before trimming, so " a " passes here and is then rejected by the
        // pattern.
        if(name==null||name.length()<2)
        {
            throw new Exception("Invalid category name");
        }

        // Trims the name and collapses inner whitespace runs to one space, so "  Fuel   bill "
        // becomes "Fuel bill".
        name=name.trim().replaceAll("[\\s]{2,}"," ");
        // The whole name must be 2 to 20 characters: an ASCII letter followed by letters, digits,
        // whitespace, underscores or hyphens.
        Pattern pattern=Pattern.compile("[a-zA-Z][a-zA-Z0-9\\s_-]{1,19}");
        Matcher matcher=pattern.matcher(name);

        if(!matcher.matches())
        {
            throw new Exception("Invalid category name");
        }

        mName=name;
    }

    public int getSuperCategoryID() {
        return mSuperCategoryID;
    }

    public void setSuperCategoryID(int superCategoryID) throws Exception {
        // Accepts -1 for top level, or any non-negative parent ID.
        if (superCategoryID < MAIN_SUPER_CATEGORY_ID)
        {
            throw new Exception("Category ID is Negative");
        }
        mSuperCategoryID = superCategoryID;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
    }

}
