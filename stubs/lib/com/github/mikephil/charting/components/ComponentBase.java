// Stand-in for the MPAndroidChart library (com.github.mikephil.charting, not served by a registry
// here): the classes and members the report detail chart calls, under the library's names. It holds
// the data and settings it is given and draws the bars plainly; no touch handling, no animation.
package com.github.mikephil.charting.components;

/** Settings every chart component shares. */
public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mTextSize = 10f;
    protected int mTextColor = 0xFF000000;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
