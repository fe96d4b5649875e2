package com.belvozo.appik.mehangai;

import java.util.regex.Pattern;

/**
 * An earnings category that may sit under a super category. MAIN_SUPER_CATEGORY_ID (-1) marks a
 * top-level category.
 */
public class EarningsCategory {

    public static final int DEFAULT_ID = 0;
    public static final String DEFAULT_CATEGORY_NAME = "Others";
    //the id of the main category which is not under any parent category.
    //anything under this category will have MAIN_SUPER_CATEGORY_ID as super category
    public static final int MAIN_SUPER_CATEGORY_ID = -1;
    private int mID = DEFAULT_ID;
    private String mName = DEFAULT_CATEGORY_NAME;
    private int mSuperCategoryID = MAIN_SUPER_CATEGORY_ID;
    /**
     * This relies on declaration order: mName must already be initialised, which gives
     * "Others.png". setName does not update the icon path later.
     */
    private String mIconPath = mName+".png";


    public EarningsCategory() {

    }


    public int getID() {
        return mID;
    }

    /**
     * DEFAULT_ID (0) is allowed; only negative IDs are rejected.
     */
    public void setID(int id) throws Exception {
        if(id<0) throw new Exception("Earnings Category ID is Negative");
        this.mID = id;
    }

    public String getName() {
        return mName;
    }

    /**
     * Same rule as Earnings.setName: after trimming and collapsing whitespace, 2–20 characters
     * starting with a letter.
     */
    public void setName(String name) throws Exception {
        //validate the category name before setting it up
        if(name == null || name.length()<2) throw new Exception("Invalid earnings category name");
        //replace multiple white spaces with single space and trim the string.
        name = name.trim().replaceAll("[\\s]{2,}"," ");
        if(!Pattern.compile("[a-zA-Z][a-zA-Z0-9\\s_-]{1,19}").matcher(name).matches()) throw new Exception("Invalid category name");

        //name entered is valid, so enter it and move on.
        this.mName = name;

    }

    public int getSuperCategoryID() {
        return mSuperCategoryID;
    }

    public void setSuperCategoryID(int superCategoryID) throws Exception {
        // -1 is allowed so that a category can be marked top-level with MAIN_SUPER_CATEGORY_ID.
        if(superCategoryID<-1) throw new Exception("Earnings Category ID is Negative");
        this.mSuperCategoryID = superCategoryID;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIconPath(String iconPath) {
        this.mIconPath = iconPath;
    }
}
