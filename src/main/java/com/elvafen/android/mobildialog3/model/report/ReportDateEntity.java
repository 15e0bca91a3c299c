/*
 * Describes a reporting range within one year by start and end month and start and end week of
 * year. It converts between those calendar numbers and zero-based positions in the range.
 */
package com.elvafen.android.mobildialog3.model.report;

public class ReportDateEntity {

    private int monthEnd;
    private int monthStart;
    private int weekOfYearEnd;
    private int weekOfYearStart;
    private int year;

    public ReportDateEntity() {}

    /**
     * Clamps to the range, e.g. with monthStart 3 and monthEnd 6: month 5 gives 2, month 9 gives
     * the last index 3, and month 1 or 3 gives 0.
     */
    public int getIndexOfMonth(int month) {
        if (month >= monthEnd) {
            return monthEnd - monthStart;
        }
        else if (month > monthStart && month < monthEnd) {
            return month - monthStart;
        }
        return 0;
    }

    /**
     * Works like getIndexOfMonth for weeks: with weeks 10 to 14, week 12 gives 2, week 20 gives 4
     * and week 8 gives 0.
     */
    public int getIndexOfWeek(int week) {
        if (week >= weekOfYearEnd) {
            return weekOfYearEnd - weekOfYearStart;
        }
        else if (week > weekOfYearStart && week < weekOfYearEnd) {
            return week - weekOfYearStart;
        }
        return 0;
    }

    public int getMonthEnd() {
        return monthEnd;
    }

    /**
     * Inverse of getIndexOfMonth with no bounds check: with monthStart 3, index 2 gives 5.
     */
    public int getMonthForIndex(int index) {
        return monthStart + index;
    }

    public int getMonthStart() {
        return monthStart;
    }

    public int getWeekOfYearEnd() {
        return weekOfYearEnd;
    }

    /**
     * Inverse of getIndexOfWeek with no bounds check: with weekOfYearStart 10, index 4 gives 14.
     */
    public int getWeekOfYearForIndex(int index) {
        return weekOfYearStart + index;
    }

    public int getWeekOfYearStart() {
        return weekOfYearStart;
    }

    public int getYear() {
        return year;
    }

    public void setMonthEnd(int monthEnd) {
        this.monthEnd = monthEnd;
    }

    public void setMonthStart(int monthStart) {
        this.monthStart = monthStart;
    }

    public void setWeekOfYearEnd(int weekOfYearEnd) {
        this.weekOfYearEnd = weekOfYearEnd;
    }

    public void setWeekOfYearStart(int weekOfYearStart) {
        this.weekOfYearStart = weekOfYearStart;
    }

    public void setYear(int year) {
        this.year = year;
    }

}
