/*
 * Discards every Senso system control error, null included, so no failure handling happens here.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.HttpError

internal object RequestUpdateSystemControlSensoErrorHandler : ((HttpError?) -> Unit) {

    override fun invoke(error: HttpError?) {
        ignoreError(error)
    }

    fun ignoreError(error: HttpError?) {}
}
