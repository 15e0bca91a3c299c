/*
 * Holds a manual cooling period as two date strings, which Gson maps to start_date and end_date,
 * Realm stores, and Android passes between components as a Parcelable. The dates stay as plain
 * text and are parsed with PATTERN only when getDuration or isActive needs a LocalDate, so a
 * malformed or null string fails there rather than at construction.
 */
package com.elvafen.android.mobildialog3.model.control.apiRequestModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class ManualCooling extends RealmObject implements Parcelable {

    /**
     * This is a four-digit year with a two-digit month and day, for example 2024-03-01, and both
     * parsing methods build their formatter from it.
     */
    public static final String PATTERN = "yyyy-MM-dd";

    @SerializedName("start_date")
    public String startDate;
    @SerializedName("end_date")
    public String endDate;

    public ManualCooling() {
    }

    /**
     * Reads the start date and then the end date, the same order writeToParcel writes them, so
     * changing one order without the other swaps the dates.
     */
    protected ManualCooling(final Parcel in) {
        this.startDate = in.readString();
        this.endDate = in.readString();
    }

    public ManualCooling(final String startDate, final String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Combines both string hashes and counts null as 0, so a start hash of 1 and an end hash of 2
     * give 1*31+2 = 33.
     */
    public int getCheckSum() {
        return (this.startDate != null ? this.startDate.hashCode() : 0) * 31 + (this.endDate != null ? this.endDate.hashCode() : 0);
    }

    /**
     * Both strings must match PATTERN or parsing throws. The result is the number of days from the
     * start date to the end date, e.g. 2024-03-01 to 2024-03-05 gives 4.
     */
    public int getDuration() {
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(PATTERN);
        // If the end date is earlier than the start date, the result is negative.
        final LocalDate start = LocalDate.from(formatter.parse(startDate));
        return (int) (LocalDate.from(formatter.parse(endDate)).toEpochDay() - start.toEpochDay());
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public boolean isActive() {
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(PATTERN);
        // True only while today is strictly before the end date, so on the end date itself the
        // period counts as inactive, and the start date is never checked.
        return LocalDate.now().isBefore(LocalDate.from(formatter.parse(endDate)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
    }

    public static final Creator<ManualCooling> CREATOR = new Creator<ManualCooling>() {
        @Override
        public ManualCooling createFromParcel(final Parcel source) {
            return new ManualCooling(source);
        }

        @Override
        public ManualCooling[] newArray(final int size) {
            return new ManualCooling[size];
        }
    };
}
