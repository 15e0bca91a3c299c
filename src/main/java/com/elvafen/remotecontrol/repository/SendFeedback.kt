/*
 * Sends user feedback through the REST service, calls onSuccess when it succeeds, and passes
 * failures to the default HTTP error handler built around onError.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.model.help.feedback.Feedback
import com.elvafen.remotecontrol.api.services.HttpRestApiService

internal suspend fun sendFeedbackRequest(feedback: Feedback, onError: () -> Unit, onSuccess: () -> Unit) {
    HttpRestApiService.sendFeedback(
        feedback,
        { onSuccess() },
        DefaultRepository.createDefaultHttpErrorHandler(onError)
    )
}
