/*
 * Holds one device's live report as Gson reads it: an identifier, a display name and that device's
 * list of report item values.
 */
package com.elvafen.android.mobildialog3.model.report;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveReportDevice {

    /**
     * Gson fills this field from the JSON key "_id"; the other two fields map by their own names.
     */
    @SerializedName("_id")
    private String id;
    private String name;
    private List<ReportItemValue> reports;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ReportItemValue> getReports() {
        return reports;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReports(List<ReportItemValue> reports) {
        this.reports = reports;
    }
}
