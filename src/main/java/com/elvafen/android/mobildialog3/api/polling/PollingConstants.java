/*
 * Holds anchored regular expressions for facility request paths; each pattern except the facility
 * list captures the segment after "/facilities/" as group 1.
 */
package com.elvafen.android.mobildialog3.api.polling;

public final class PollingConstants {

    private PollingConstants() {
    }

public enum GeneralFacilityRegex {
        HVAC("^/facilities/([^/]+)/hvacstate/v1/overview$"),
        BOX_STATUS("^/facilities/([^/]+)/system/v1/status$"),
        FACILITY_DETAILS("^/facilities/([^/]+)/system/v1/details$"),
        ALL_FACILITIES("^/facilities$"),
        FACILITY_STORAGE("^/facilities/([^/]+)/storage/default$");

        private String generalFacilityRegex;

        private GeneralFacilityRegex(String generalFacilityRegex) {
            this.generalFacilityRegex = generalFacilityRegex;
        }
        /**
         * The ^ and $ anchors require the whole path to match, so a trailing slash or query string
         * makes it fail.
         */
        public String getGeneralFacilityRegex() {
            return generalFacilityRegex;
        }
    }
}
