/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (modified 3.0.x
 * build, not served by any registry). The app only disables it; the stand-in charts never draw it.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String mText = "";

    public void setText(String text) {
        mText = text == null ? "" : text;
    }

    public String getText() {
        return mText;
    }
}
