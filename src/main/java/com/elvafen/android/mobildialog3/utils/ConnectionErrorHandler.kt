package com.elvafen.android.mobildialog3.utils

import android.content.Context
import com.elvafen.android.mobildialog3.R

/**
 * Tells the user about connection failures that have no error code of their own.
 */
class ConnectionErrorHandler private constructor() {

    /**
     * A failed TLS handshake means no secure connection to the backend can be made from the
     * current network, so the user is told that the request failed for want of a usable
     * connection. The dialog is shown once per message while it is open.
     */
    fun handleSsl(context: Context) {
        AlertUtil.showDialogWithOkButton(
            context.getString(R.string.ti_shared_alert_requestError_title),
            context.getString(R.string.ti_shared_alert_requestNoInternet_message)
        )
    }

    companion object {
        val instance = ConnectionErrorHandler()
    }
}
