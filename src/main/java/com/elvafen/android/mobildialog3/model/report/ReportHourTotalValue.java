/*
 * Adds an hour of day and its value to the shared totals.
 */
package com.elvafen.android.mobildialog3.model.report;

public class ReportHourTotalValue extends ReportTotalValue {

    private int hour;
    private Double value;

    public ReportHourTotalValue() {}

    public int getHour() {
        return hour;
    }

    public Double getValue() {
        return value;
    }

    /**
     * Reads the last two characters as the hour, e.g. "x07" gives 7. Text shorter than two
     * characters throws StringIndexOutOfBoundsException.
     */
    public void setHour(String hourString) {
        this.hour = Integer.valueOf(hourString.substring(hourString.length() - 2));
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
