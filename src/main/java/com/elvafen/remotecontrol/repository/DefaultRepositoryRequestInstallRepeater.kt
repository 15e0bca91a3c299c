package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.HmipDevice

/**
 * Method requesting the installation procedure of a repeater identified by it's given device.
 *
 * @param device the [HmipDevice] of the repeater to install
 * @param onSuccess a success listener to be executed if the request was successful
 */
suspend fun Repository.requestInstallRepeaterCoroutine(device: HmipDevice, onSuccess: OnSuccessListener) =
		HttpRestApiService.requestInstallRepeater(device, onSuccess, DefaultRepository.createDefaultHttpErrorHandler())
