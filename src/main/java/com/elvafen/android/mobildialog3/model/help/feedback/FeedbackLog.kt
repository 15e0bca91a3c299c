/*
 * Log file attached to feedback; Gson serializes its content under the key contentBase64.
 */
package com.elvafen.android.mobildialog3.model.help.feedback

import com.google.gson.annotations.SerializedName

class FeedbackLog {
    var fileType: String? = null

    var name: String? = null

    @SerializedName(value ="contentBase64")
    var content: String? = null

}
