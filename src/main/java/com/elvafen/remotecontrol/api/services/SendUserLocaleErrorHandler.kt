/*
 * Receives an error from the locale update, which may be null, and ignores it.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.HttpError

internal object SendUserLocaleErrorHandler: (HttpError?) -> Unit {
    override fun invoke(error: HttpError?) {
    }
}
