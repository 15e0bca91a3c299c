/*
 * Extends the shared totals with one day's raw date text and value; the weekly and monthly
 * entities parse dateString to find a day by position.
 */
package com.elvafen.android.mobildialog3.model.report;

public class ReportDayTotalValue extends ReportTotalValue {

    private String dateString;
    private Double value;

    public ReportDayTotalValue() {}

    public String  getDateString() {
        return dateString;
    }

    public Double getValue() {
        return value;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
