/*
 * Holds an error body parsed from an HTTP response and turns its reason code into a translated
 * message when a string exists for it, otherwise null.
 */
package com.elvafen.android.mobildialog3.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.GsonProvider
import com.elvafen.android.mobildialog3.utils.StringResources
import retrofit2.Response

class HttpError {
    /**
     * Gson fills this from the body's errorCode field; statusCode binds by its own name.
     */
    @SerializedName(value = "errorCode")
    var reason: String? = null
    var statusCode: Int? = null

    val errorMessageForReasonCode: String?
        get() {
            return if ( hasReason() && isTranslationAvailable(reason) ) StringResources.getStringForTi("ti_reason_${reason!!}") else null
        }

    fun hasReason(): Boolean {
        return reason != null && reason != ""
    }

    companion object {
        /**
         * Treats a lookup that returns the key unchanged as no translation.
         */
        private fun isTranslationAvailable(errorCode: String?): Boolean {
            val key = "ti_reason_${errorCode!!}"
            return key != StringResources.getStringForTi(key)
        }

        fun fromResponse(response: Response<*>): HttpError {
            return GsonProvider.parseHttpError(response)
        }

        /**
         * Joins 530- and the response's error code string, then the general message on a new line.
         */
        fun getUnknownHttpResponseErrorMessage(context: Context, response: Response<*>): String {
            val generalRequestError = context.resources.getString(R.string.ti_shared_alert_requestError_message)
            val errorCodeString = AlertUtil.getErrorCodeString(response)
            return "530-$errorCodeString\n$generalRequestError";
        }
    }
}
