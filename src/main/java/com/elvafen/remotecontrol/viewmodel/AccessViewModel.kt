package com.elvafen.remotecontrol.viewmodel

import androidx.lifecycle.ViewModel
import com.elvafen.android.mobildialog3.model.account.AdditionalUser
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.model.FacilityConsent
import com.elvafen.remotecontrol.repository.DefaultRepository

/**
 * The users who share the selected facility and the consents given for it; handlers are called
 * from the request's thread.
 */
class AccessViewModel : ViewModel() {

    fun loadUsers(onLoaded: (List<AdditionalUser>) -> Unit) =
        BaseApplication.repository.getAdditionalUsers(onLoaded, null)

    /** Consents come from the backend only; the demo repository has none. */
    fun loadConsents(onLoaded: (List<FacilityConsent>) -> Unit) =
        (BaseApplication.repository as? DefaultRepository)?.getFacilityConsentList(onLoaded, null)

    fun sendInvitation(email: String, successHandler: () -> Unit, errorHandler: () -> Unit) =
        BaseApplication.repository.inviteUserToFacility(email, successHandler, errorHandler)

    fun removeUser(id: String, successHandler: () -> Unit, errorHandler: () -> Unit) =
        BaseApplication.repository.deleteUserFromFacility(id, successHandler, errorHandler)
}
