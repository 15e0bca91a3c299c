/*
 * Holds one keyed series of ApiEmfReportKeyValue entries with a summary value. The class computes
 * nothing itself and returns only what callers set.
 */
package com.elvafen.android.mobildialog3.model.report;

import com.elvafen.remotecontrol.api.model.ApiEmfReportKeyValue;

import java.util.ArrayList;

public class ReportEmfData {

    /**
     * Null until setDataset is called. The setter keeps the caller's list, so later changes to
     * that list show here.
     */
    private ArrayList<ApiEmfReportKeyValue> dataset;
    private String key;
    private Double summaryOfValues;

    public ReportEmfData() {}

    public ArrayList<ApiEmfReportKeyValue> getDataset() {
        return dataset;
    }

    public String getKey() {
        return key;
    }

    public Double getSummaryOfValues() {
        return summaryOfValues;
    }

    public void setDataset(ArrayList<ApiEmfReportKeyValue> dataset) {
        this.dataset = dataset;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSummaryOfValues(Double summaryOfValues) {
        this.summaryOfValues = summaryOfValues;
    }
}
