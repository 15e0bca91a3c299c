package com.elvafen.android.mobildialog3.model.help.feedback

class Feedback {
    /**
     * The users rating of this app
     */
    var rating: Int? = null

    var appInfo: AppInfo = AppInfo()

    /**
     * The description of the user provided feedback
     */
    var description: String? = null

    /**
     * The system/serial number of the selected facility to which the feedback relates
     */
    var selectedFacilitySerialNumber: String? = null

    /**
     * The type of feedback being submitted by the user
     */
    var requestType: String? = null

    /**
     * The feedback log file that is attached to the feedback request
     */
    var log: FeedbackLog? = null

    /*
    * The summary of the users feedback
    * */
    var summary: String? = null


    /**
     * Collects every failing check rather than stopping at the first, so an empty list means the
     * form passes. Null and empty strings both count as missing. Rating and description are not
     * checked here.
     */
    fun validateFeedbackForm(): ArrayList<FeedbackFormErrors> {
        val errorMessages = ArrayList<FeedbackFormErrors>()
        if (selectedFacilitySerialNumber.isNullOrEmpty())
            errorMessages.add(FeedbackFormErrors.FeedbackFormErrorNoFacility)
        if (summary.isNullOrEmpty())
            errorMessages.add(FeedbackFormErrors.FeedbackFormErrorEnterSummary)
        return errorMessages
    }


    enum class FeedbackFormErrors {
        /*
        * Feedback form not filled with severity
        */
        FeedbackFormErrorNoSeverity,
        /*
        * Feedback form not filled with facility
        */
        FeedbackFormErrorNoFacility,
        /*
        * Feedback form not filled with summary
        * */
        FeedbackFormErrorEnterSummary
    }

    companion object{
        /**
         * Each fragment starts with a newline so that appending them one after another puts each
         * on its own line.
         */
        val SEPARATOR = "\n++++++++++"
        val COUNTRY = "\ncountry of facility: "
        val LANGUAGE = "\nsmartphone language: "
        val EMAIL = "\nuser mail address: "
        val REQUEST_TYPE_TBD = "ToBeDefined"
    }
}
