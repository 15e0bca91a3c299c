/*
 * Base for the hour, day and month value types. It holds an operating mode text and consumption,
 * gain and yield figures that each subtype carries next to its own value.
 */
package com.elvafen.android.mobildialog3.model.report;

public class ReportTotalValue {

    private String operatingMode;
    /**
     * Boxed Doubles stay null until set, so readers must check for null before unboxing.
     */
    private Double consumption;
    private Double gain;
    private Double yield;

    public ReportTotalValue() {}

    public Double getConsumption() {
        return consumption;
    }

    public Double getGain() {
        return gain;
    }

    public String getOperatingMode() {
        return operatingMode;
    }

    public Double getYield() {
        return yield;
    }

    public void setConsumption(Double consumption) {
        this.consumption = consumption;
    }

    public void setGain(Double gain) {
        this.gain = gain;
    }

    public void setOperatingMode(String operatingMode) {
        this.operatingMode = operatingMode;
    }

    public void setYield(Double yield) {
        this.yield = yield;
    }
}
