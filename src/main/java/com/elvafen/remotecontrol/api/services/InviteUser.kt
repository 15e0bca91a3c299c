/*
 * Invites a user to the facility by email, always with the PARTNER relation level sent as that
 * enum value's toString text, and returns the bare Retrofit response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.account.AdditionalUser
import com.elvafen.remotecontrol.api.model.ApiFacilityUserInvite
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface

import retrofit2.Response

internal suspend fun FacilityRestInterface.inviteUser(email: String): Response<Unit> {
    val invite = ApiFacilityUserInvite(
        email,
        AdditionalUser.RelationLevel.PARTNER.toString()
    )
    return addNewFacilityUser(invite)
}
