/*
 * Retrofit endpoint declarations for reading a facility's energy report data: live report devices
 * and single live values, current photovoltaic metering, and per-device EMF report series. Each
 * method returns an unexecuted Call whose URL is built by filling the path segments from the
 * facility serial number and device or report ids; nothing is sent until the caller executes or
 * enqueues it. Every response is wrapped in ApiResponse, and some payloads are nested further in
 * ApiBody, whose single data field Gson fills from one of several JSON keys. Every method here is
 * marked deprecated.
 */
package com.elvafen.android.mobildialog3.api;

import com.elvafen.android.mobildialog3.model.ApiBody;
import com.elvafen.android.mobildialog3.model.ApiResponse;
import com.elvafen.android.mobildialog3.model.report.LiveReportDevice;
import com.elvafen.android.mobildialog3.model.report.Photovoltaics;
import com.elvafen.android.mobildialog3.model.report.ReportDevice;
import com.elvafen.android.mobildialog3.model.report.ReportEmfData;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EmfServiceInterface {
    /**
     * Both the device id and the report id go into the path, so neither may be null. The result is
     * a single ReportDevice, read from whichever ApiBody key the body carries.
     */
    @GET("facilities/{serialNumber}/livereport/v1/devices/{deviceId}/reports/{reportId}")
    @Deprecated
    Call<ApiResponse<ApiBody<ReportDevice>>> getLiveReportValue(@Path("serialNumber") String serialNumber,
                                                                @Path("deviceId") String deviceID,
                                                                @Path("reportId") String reportID);

    @GET("facilities/{serialNumber}/livereport/v1")
    @Deprecated
    Call<ApiResponse<ApiBody<ArrayList<LiveReportDevice>>>> getLiveReports(@Path("serialNumber") String serialNumber);

    /**
     * The payload arrives inside ApiBody, whose alternate key list includes
     * "currentPVMeteringInfo", so the data field is filled from that key.
     */
    @GET("facilities/{serialNumber}/spine/v1/currentPVMeteringInfo")
    @Deprecated
    Call<ApiResponse<ApiBody<Photovoltaics>>> getPhotovoltaics(@Path("serialNumber") String serialNumber);

    /**
     * The string query parameters are appended as given, and Retrofit leaves out any passed as
     * null. The int offset is always sent, even when it is 0.
     */
    @GET("facilities/{serialNumber}/emf/v1/devices/{deviceId}")
    @Deprecated
    Call<ApiResponse<ArrayList<ReportEmfData>>> getReportData(@Path("serialNumber") String serialNumber,
                                                              @Path("deviceId") String deviceID,
                                                              @Query("timeRange") String timeRange,
                                                              @Query("function") String function,
                                                              @Query("energyType") String energyType,
                                                              @Query("start") String start,
                                                              @Query("offset") int offset);

    /**
     * The list sits directly in the ApiResponse body with no ApiBody wrapper.
     */
    @GET("facilities/{serialNumber}/emf/v1/devices")
    @Deprecated
    Call<ApiResponse<ArrayList<ReportDevice>>> getReports(@Path("serialNumber") String serialNumber);
}
