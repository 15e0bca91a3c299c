package com.elvafen.android.mobildialog3.model.report;

import java.util.ArrayList;

/**
 * Collects a year's month totals along with the year's overall consumption and lifetime gain, and
 * finds a month's entry by zero-based position.
 */
public class ReportAnnualEntity {

    /**
     * Starts empty and grows only through addMonthValue; insertion order does not affect
     * getMonthValue.
     */
    private ArrayList<ReportMonthTotalValue> monthValues = new ArrayList<>();
    private Double totalConsumptions;
    private Double totalLifeTimeGain;
    private int year;

    public ReportAnnualEntity() {}

    public void addMonthValue(ReportMonthTotalValue monthValue) {
        monthValues.add(monthValue);
    }

    /**
     * Matches on monthOfYear, not list position: index 0 finds the entry for month 1, and index 11
     * the entry for month 12. Returns the first match, or null when no entry has that month.
     */
    public ReportMonthTotalValue getMonthValue(int index) {
        if (monthValues != null) {
            for (ReportMonthTotalValue value : monthValues) {
                if (value.getMonthOfYear() == index + 1) {
                    return value;
                }
            }
        }
        return null;
    }

    public ArrayList<ReportMonthTotalValue> getMonthValues() {
        return monthValues;
    }

    public Double getTotalConsumptions() {
        return totalConsumptions;
    }

    public Double getTotalLifeTimeGain() {
        return totalLifeTimeGain;
    }

    public int getYear() {
        return year;
    }

    public void setTotalConsumptions(Double totalConsumptions) {
        this.totalConsumptions = totalConsumptions;
    }

    public void setTotalLifeTimeGain(Double totalLifeTimeGain) {
        this.totalLifeTimeGain = totalLifeTimeGain;
    }

    /**
     * The text must be a decimal integer, e.g. "42" gives 42; anything else makes Integer.valueOf
     * throw NumberFormatException.
     */
    public void setYear(String yearString) {
        this.year = Integer.valueOf(yearString);
    }
}
