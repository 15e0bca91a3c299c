/*
 * Maps a feedback model and app info into the API feedback body and sends it through the general
 * interface. The raw response goes back to the caller.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.help.feedback.Feedback
import com.elvafen.remotecontrol.api.model.ApiAppInfo
import com.elvafen.remotecontrol.api.model.ApiFeedback
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

internal class SendFeedbackCall(
    private val feedback: Feedback,
    private val info: ApiAppInfo,
) {
    suspend operator fun invoke(receiver: GeneralRestInterface): Response<Unit> {
        // A null rating stays null. Otherwise the rating is converted with toInt, which for a
        // floating-point value such as 4.7 truncates it to "4". The sixth field is always sent as
        // null.
        val apiFeedback = ApiFeedback(
            feedback.rating?.toInt()?.toString(),
            info,
            feedback.selectedFacilitySerialNumber,
            feedback.summary,
            feedback.description,
            null,
            feedback.requestType,
        )

        return receiver.sendFeedback(apiFeedback)
    }
}
