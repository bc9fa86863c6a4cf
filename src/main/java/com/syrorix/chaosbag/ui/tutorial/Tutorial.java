/*
 * Holds one tutorial hint: the preference key that tracks it, the view it points at (may be null),
 * and a position passed to the dialog's gravity.
 */
package com.syrorix.chaosbag.ui.tutorial;

import android.view.View;

public class Tutorial {

    private String mKey;
    private View mTargetView;
    private int mPosition;
    public Tutorial(String key, View targetView, int position) {
        mKey = key;
        mTargetView = targetView;
        mPosition = position;
    }

    public String getKey() {
        return mKey;
    }

    public View getTargetView() {
        return mTargetView;
    }

    public int getPosition() {
        return mPosition;
    }
}
