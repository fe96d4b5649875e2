/*
 * Mutable pair of a drawable resource id and a text forming one help page; FragmentWidgetInfo
 * builds a list of these and passes both fields to each page fragment.
 */
package com.belvozo.appik.mehangai;

public class SplashMessage {
    private int mMessageIconId;
    private String mMessageText;

    public SplashMessage(int mMessageIconId, String mMessageText) {
        this.mMessageIconId = mMessageIconId;
        this.mMessageText = mMessageText;
    }

    public int getMessageIconId() {
        return mMessageIconId;
    }

    public void setMessageIconId(int mMessageIconId) {
        this.mMessageIconId = mMessageIconId;
    }

    public String getMessageText() {
        return mMessageText;
    }

    public void setMessageText(String mMessageText) {
        this.mMessageText = mMessageText;
    }
}
