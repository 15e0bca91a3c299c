/*
 * Adds a month of year and its value to the shared totals, taking the month from year-month text
 * given at construction.
 */
package com.elvafen.android.mobildialog3.model.report;

import com.elvafen.remotecontrol.utils.LogTags;
import com.elvafen.remotecontrol.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportMonthTotalValue extends ReportTotalValue {

    private int monthOfYear;
    private Double value;

    public ReportMonthTotalValue(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        Date date = null;
        // Both Calendar.getInstance and the formatter use the default time zone, so the month read
        // back is the month written in the text.
        Calendar calendar = Calendar.getInstance();
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            Logger.error(LogTags.getTag(this), "parsing report timestamp", e);
        }

        calendar.setTime(date);
        // Calendar months are zero-based, so adding 1 gives 1 to 12. This matches the index + 1
        // lookup in ReportAnnualEntity.getMonthValue.
        this.monthOfYear = calendar.get(Calendar.MONTH) + 1;
    }

    public int getMonthOfYear() {
        return monthOfYear;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
