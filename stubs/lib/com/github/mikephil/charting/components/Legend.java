// Stand-in for the MPAndroidChart library (com.github.mikephil.charting, not served by a registry
// here): the classes and members the report detail chart calls, under the library's names. It holds
// the data and settings it is given and draws the bars plainly; no touch handling, no animation.
package com.github.mikephil.charting.components;

/** The chart's legend (only switched on or off here). */
public class Legend extends ComponentBase {
}
