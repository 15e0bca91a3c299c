/*
 * Function-typed HTTP error handler that shows an alert for the error and hands onRetry to that
 * alert.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.utils.AlertUtil

class ShowHttpErrorHandler(private val onRetry: () -> Any): (HttpError) -> Unit {
    fun showHttpError(e: HttpError) {
        AlertUtil.showHttpError(e, onRetry)
    }

    override fun invoke(e: HttpError) {
        showHttpError(e)
    }
}
