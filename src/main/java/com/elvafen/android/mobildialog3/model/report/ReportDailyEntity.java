/*
 * Holds one day's hourly totals plus the day's consumption and lifetime gain, and keeps the day
 * both as raw text and as a parsed Date.
 */
package com.elvafen.android.mobildialog3.model.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReportDailyEntity {

    private ArrayList<ReportHourTotalValue> hourValues = new ArrayList<>();
    private Double totalConsumptions;
    private Double totalLifeTimeGain;
    private Date date;
    /**
     * Keeps the original text even when parsing leaves date null.
     */
    private String dateString;

    public ReportDailyEntity() {}

    public void addHourValue(ReportHourTotalValue hourValue) {
        hourValues.add(hourValue);
    }

    public Date getDate() {
        return date;
    }

    public String getDateString() {
        return dateString;
    }

    public ArrayList<ReportHourTotalValue> getHourValues() {
        return hourValues;
    }

    public Double getTotalConsumptions() {
        return totalConsumptions;
    }

    public Double getTotalLifeTimeGain() {
        return totalLifeTimeGain;
    }

    public void setDateString(String dateString) {
        // The pattern is year-month-day, parsed in the default locale and time zone. The formatter
        // is lenient by default, so a month of 13 rolls into the first month of the next year
        // instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.dateString = dateString;
        try {
            this.date = formatter.parse(dateString);
        } catch (ParseException e) {
            // Text that does not match leaves date null, while dateString still holds the input.
            this.date = null;
        }
    }

    public void setTotalConsumptions(Double totalConsumptions) {
        this.totalConsumptions = totalConsumptions;
    }

    public void setTotalLifeTimeGain(Double totalLifeTimeGain) {
        this.totalLifeTimeGain = totalLifeTimeGain;
    }
}
