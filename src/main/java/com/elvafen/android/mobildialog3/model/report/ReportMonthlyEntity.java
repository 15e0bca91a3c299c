/*
 * Holds one month of day totals with the month's consumption and lifetime gain, identified by year
 * and month parsed from year-month text at construction. addDayValue appends entries. getDayValue
 * finds one by re-parsing each entry's dateString with a caller's formatter and Calendar.
 */
package com.elvafen.android.mobildialog3.model.report;

import com.elvafen.remotecontrol.utils.LogTags;
import com.elvafen.remotecontrol.utils.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportMonthlyEntity {

    private int monthOfYear;
    private int year;
    private ArrayList<ReportDayTotalValue> dayValues = new ArrayList<>();
    private Double totalConsumptions;
    private Double totalLifeTimeGain;

    public ReportMonthlyEntity(String dateString) {
        // Parsing reads only as far as the pattern needs, so the text must start with year-month;
        // the default time zone is used here and by the Calendar.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        Date date = null;
        Calendar calendar = Calendar.getInstance();
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            Logger.error(LogTags.getTag(this), "parsing report timestamp", e);
        }

        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Converts the zero-based Calendar month to 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;

        this.year = year;
        this.monthOfYear = month;
    }

    public void addDayValue(ReportDayTotalValue dayValue) {
        dayValues.add(dayValue);
    }

    /**
     * Index 0 looks for day of month 1, index 30 for day 31. The formatter must fit the format of
     * each entry's dateString. The caller's calendar is overwritten on every pass and is left at
     * the last entry parsed. Returns the first match, or null when no entry matches.
     */
    public ReportDayTotalValue getDayValue(int index, Calendar calendar, DateFormat formatter) {
        if (dayValues != null) {
            try {
                for (ReportDayTotalValue value : dayValues) {
                    calendar.setTime(formatter.parse(value.getDateString()));
                    if (index + 1 == calendar.get(Calendar.DAY_OF_MONTH)) {
                        return value;
                    }
                }
            } catch (ParseException e) {}
        }
        return null;
    }

    public ArrayList<ReportDayTotalValue> getDayValues() {
        return dayValues;
    }

    public int getMonthOfYear() {
        return monthOfYear;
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

}
