// Stand-in for the MPAndroidChart library (com.github.mikephil.charting, not served by a registry
// here): the classes and members the report detail chart calls, under the library's names. It holds
// the data and settings it is given and draws the bars plainly; no touch handling, no animation.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** A set of bars of one colour. */
public interface IBarDataSet {

    ValueFormatter getValueFormatter();

    void setValueFormatter(ValueFormatter formatter);

    int getColor();

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);
}
