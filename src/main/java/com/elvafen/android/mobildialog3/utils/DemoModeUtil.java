/*
 * Loads canned demo responses from the demo_data.txt asset into a map when constructed and turns
 * entries of that map into model objects. The file's lines are joined without line breaks and
 * split on a separator of four section signs. Each part is stored under its leading dash-wrapped
 * identifier. getEmfDeviceReport looks up one identifier and parses its text with Gson. If reading
 * throws, the error is logged and the map stays empty.
 */
package com.elvafen.android.mobildialog3.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvafen.android.mobildialog3.model.ApiResponse;
import com.elvafen.android.mobildialog3.model.report.ReportEmfData;
import com.elvafen.remotecontrol.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to provide demo data for different views.
 * */
public class DemoModeUtil {

    /**
     * Keys are identifiers including both dashes, such as "-Rooms-"; values are the raw text after
     * them.
     */
    private HashMap<String, String> demoData;

    private static final String TAG = "DemoModeUtil";

    public DemoModeUtil(Context context) {
        demoData = new HashMap<String, String>();

        // Lines are appended with no separator, so text that spans several lines in the file ends
        // up as one joined string.
        StringBuilder s = new StringBuilder();
        BufferedReader buffReader = null;

        try {
            buffReader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("demo_data.txt"), StandardCharsets.UTF_8));
            String txt = null;
            while ((txt = buffReader.readLine()) != null) {
                s.append(txt);
            }

            // split string by the data object separator
            String[] splitted = s.toString().split("\u00a7\u00a7\u00a7\u00a7");

            // Each part starts with its identifier, therefore we can fill the hashmap.
            for (String part : splitted) {
                // the identifier reaches up to and including the second "-"
                int identifierEndIndex = part.indexOf("-", 1) + 1;
                // A repeated identifier overwrites the earlier entry, so the last part with that
                // key wins.
                demoData.put(part.substring(0, identifierEndIndex), part.substring(identifierEndIndex));
            }

        } catch (IOException e) {
            Logger.error(TAG, "Error reading demo_data.txt.", e);
        } finally {
            // Runs whether or not reading failed, so the asset stream is closed on both paths.
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (IOException e) {
                    Logger.error(TAG, "Error closing reader for demo data.", e);
                }
            }
        }
    }

    /**
     * Each constant's string must match a part's prefix exactly, dashes included, to find its
     * entry in demoData.
     */
    public enum DemoModeIdentifier {

        /**
         * We separate different data objects with §§§§ at the beginning of every objects content.
         * Between that we use these identifiers to identify the data object.
         *
         */

        UNKNOWN("-Unknown-"),
        AUTH_IDENTIFIER("-Authentication-"),
        FACILITY_IDENTIFIER("-Facilities-"),
        STORAGE_DEFAULT_IDENTIFIER("-StorageDefault-"),
        STATUS_IDENTIFIER("-Status-"),
        DETAILS_IDENTIFIER("-Details-"),
        SYSTEM_CONTROL_IDENTIFIER("-Systemcontrol-"),
        GATEWAY_TYPE_IDENTIFIER("-GatewayTypeApiResponse-"),
        ROOMS_IDENTIFIER("-Rooms-"),
        REPEATERS_IDENTIFIER("-Repeaters-"),
        GUIDED_TOUR_STEPS_IDENTIFIER("-GuidedTourSteps-"),
        HVAC_STATE_OVERVIEW_IDENTIFIER("-HvacstateOverview-"),
        EMF_DEVICES_IDENTIFIER("-EmfDevices-"),
        CURRENT_PV_METERING_INFO_IDENTIFIER("-CurrentPVMeteringInfo-"),
        LIVEREPORT_IDENTIFIER("-Livereport-"),
        EMF_DEVICE_REPORT_IDENTIFIER("-EmfDeviceReport-"),
        ACCOUNT_DETAILS("-AccountDetails-"),
        ACCOUNT_SETTINGS("-AccountSettings-"),
        COUNTRIES("-Countries-");

        DemoModeIdentifier(String identifier) {
            this.identifier = identifier;
        }

        private final String identifier;
    }

    public ApiResponse<ArrayList<ReportEmfData>>  getEmfDeviceReport(Context context) {
        final Gson gson = GsonProvider.getGson();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can build the
        // nested list of ReportEmfData instead of untyped maps.
        Type emfDeviceReportApiType = new TypeToken<ApiResponse<ArrayList<ReportEmfData>>>() {}.getType();
        // A missing key gives null from the map. Gson's fromJson returns null for a null string,
        // so this method then returns null.
        ApiResponse<ArrayList<ReportEmfData>> emfDeviceReport = gson.fromJson(demoData.get(DemoModeIdentifier.EMF_DEVICE_REPORT_IDENTIFIER.identifier), emfDeviceReportApiType);
        return emfDeviceReport;

    }
}
