/*
 * Holds one week of day totals plus the week's consumption and lifetime gain. The week of year and
 * the year for that week come from year-month-day text at construction. getDayValue maps a
 * Monday-based position to a Calendar day of week and scans the entries with a caller's Calendar
 * and formatter.
 */
package com.elvafen.android.mobildialog3.model.report;

import com.elvafen.android.mobildialog3.ui.report.WeekOfYearUtils;
import com.elvafen.remotecontrol.utils.LogTags;
import com.elvafen.remotecontrol.utils.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportWeeklyEntity {

    private int weekOfYear;
    private int year;
    private ArrayList<ReportDayTotalValue> dayValues = new ArrayList<>();
    private Double totalConsumptions;
    private Double totalLifeTimeGain;

    public ReportWeeklyEntity(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        // Calendar.getInstance uses the default locale, which sets the first day of the week and
        // the minimum days of week one, so WEEK_OF_YEAR can differ between locales for the same
        // date.
        Calendar calendar = Calendar.getInstance();
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            Logger.error(LogTags.getTag(this), "parsing report timestamp", e);
        }

        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Kept zero-based here, unlike the monthly types, because it is passed unchanged to
        // WeekOfYearUtils.getYearForWeek.
        int month = calendar.get(Calendar.MONTH);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        // The stored year is whatever getYearForWeek returns for the calendar year, month and
        // week, not the calendar year read directly.
        this.year = WeekOfYearUtils.getYearForWeek(year, month, week);
        this.weekOfYear = week;
    }

    public void addDayValue(ReportDayTotalValue dayValue) {
        dayValues.add(dayValue);
    }

    public ReportDayTotalValue getDayValue(int index, Calendar calendar, DateFormat formatter) {
        if (dayValues != null) {
            // index 0 is Monday; map to Calendar.DAY_OF_WEEK where Sunday is 1
            int day = index + 2;
            // Index 0 gives 2 (MONDAY) and index 4 gives 6 (FRIDAY). Index 6 gives 8, which wraps
            // to 1 (SUNDAY).
            if (day == 8) {
                day = 1;
            }
            try {
                // Returns the first entry whose parsed date falls on that weekday. The caller's
                // calendar is overwritten on each pass.
                for (ReportDayTotalValue value : dayValues) {
                    calendar.setTime(formatter.parse(value.getDateString()));
                    if (day == calendar.get(Calendar.DAY_OF_WEEK)) {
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

    public Double getTotalConsumptions() {
        return totalConsumptions;
    }

    public Double getTotalLifeTimeGain() {
        return totalLifeTimeGain;
    }

    public int getWeekOfYear() {
        return weekOfYear;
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
