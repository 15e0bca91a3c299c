// Stand-in for the MPAndroidChart library (com.github.mikephil.charting, not served by a registry
// here): the classes and members the report detail chart calls, under the library's names. It holds
// the data and settings it is given and draws the bars plainly; no touch handling, no animation.
package com.github.mikephil.charting.components;

/** The horizontal axis. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
