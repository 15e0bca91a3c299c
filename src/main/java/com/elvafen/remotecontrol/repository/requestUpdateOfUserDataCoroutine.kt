/*
 * Builds a fresh user from three REST reads in order: push notification settings, account
 * settings, then personal data. It then saves the user locally and reports success. If any read
 * returns null, the callback gets HTTP_EXCEPTION and the function returns before saving, so a
 * partly filled user is not stored.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Address
import com.elvafen.remotecontrol.model.app.User

internal suspend fun requestUpdateOfUserDataCoroutine(callback: RequestCallback<User, WriteSystemControlError>?) {
    val user = User()
    // A null response reports an error, and the stored user is kept as it is.
    HttpRestApiService.getPushNotificationSetting()?.let { settings ->
        val failureSetting = settings.filter { it.notificationType == "FAILURE" }
        // With no FAILURE entry, sendPushNotifications keeps its default from User(). With several
        // entries, only the first one counts.
        if (failureSetting.isNotEmpty()) {
            user.sendPushNotifications = failureSetting[0].enabled
        }
    } ?: run { callback?.onError(WriteSystemControlError.HTTP_EXCEPTION); return }
    HttpRestApiService.getAccountSettings()?.let {
        // A missing username becomes "" and missing marketing consent becomes false, while email
        // is copied as it comes.
        user.username = it.username ?: ""
        user.email = it.email
        user.allowMarketingInformation = it.allowMarketingInformation ?: false
    } ?: run { callback?.onError(WriteSystemControlError.HTTP_EXCEPTION); return }
    HttpRestApiService.getAccountPersonalData()?.let {
        user.salutationId = it.salutation
        user.firstName = it.firstName
        user.lastName = it.lastName
        user.mobilePhone = it.mobilePhone
        // A new Address is always attached, so a response without an address leaves all four
        // fields null.
        val address = Address()
        address.street = it.address?.street
        address.zipCode = it.address?.zipcode
        address.city = it.address?.city
        address.country = it.address?.country
        user.address = address
    } ?: run { callback?.onError(WriteSystemControlError.HTTP_EXCEPTION); return }
    DefaultRepository.userDao.save(user)
    callback?.onSuccess(user)
}
