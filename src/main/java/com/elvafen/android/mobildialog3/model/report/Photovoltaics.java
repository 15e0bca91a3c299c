/*
 * Groups the photovoltaic readings of a report, each a ReportItemValue, for Gson to fill from JSON
 * and for callers to read through plain getters and setters. Every field maps from a JSON key with
 * a "pv" prefix, so the Java names differ from the wire names. A key missing from the JSON leaves
 * its field null, because the fields have no initial values.
 */
package com.elvafen.android.mobildialog3.model.report;

import com.google.gson.annotations.SerializedName;

public class Photovoltaics {

    /**
     * The annotation value, not the field name, chooses the JSON key. These strings must match the
     * server's keys exactly, while the Java names can be renamed without changing what is read.
     */
    @SerializedName("pvAutarchyRate")
    ReportItemValue autarchyRate;

    @SerializedName("pvCurrentGeneration")
    ReportItemValue currentGeneration;

    @SerializedName("pvGridFeedIn")
    ReportItemValue gridFeedIn;

    @SerializedName("pvPeakPerformance")
    ReportItemValue peakPerformance;

    @SerializedName("pvPowerFeedInLimit")
    ReportItemValue powerFeedInLimit;

    @SerializedName("pvSelfConsumptionPower")
    ReportItemValue selfConsumptionPower;

    @SerializedName("pvSelfConsumptionRate")
    ReportItemValue selfConsumptionRate;

    /**
     * The fields are package-private, so classes in this package can read and write them without
     * these accessors; null checks apply on either path.
     */
    public ReportItemValue getAutarchyRate() {
        return autarchyRate;
    }

    public ReportItemValue getCurrentGeneration() {
        return currentGeneration;
    }

    public ReportItemValue getGridFeedIn() {
        return gridFeedIn;
    }

    public ReportItemValue getPeakPerformance() {
        return peakPerformance;
    }

    public ReportItemValue getPowerFeedInLimit() {
        return powerFeedInLimit;
    }

    public ReportItemValue getSelfConsumptionPower() {
        return selfConsumptionPower;
    }

    public ReportItemValue getSelfConsumptionRate() {
        return selfConsumptionRate;
    }

    public void setAutarchyRate(ReportItemValue autarchyRate) {
        this.autarchyRate = autarchyRate;
    }

    public void setCurrentGeneration(ReportItemValue currentGeneration) {
        this.currentGeneration = currentGeneration;
    }

    public void setGridFeedIn(ReportItemValue gridFeedIn) {
        this.gridFeedIn = gridFeedIn;
    }

    public void setPeakPerformance(ReportItemValue peakPerformance) {
        this.peakPerformance = peakPerformance;
    }

    public void setPowerFeedInLimit(ReportItemValue powerFeedInLimit) {
        this.powerFeedInLimit = powerFeedInLimit;
    }

    public void setSelfConsumptionPower(ReportItemValue selfConsumptionPower) {
        this.selfConsumptionPower = selfConsumptionPower;
    }

    public void setSelfConsumptionRate(ReportItemValue selfConsumptionRate) {
        this.selfConsumptionRate = selfConsumptionRate;
    }
}
