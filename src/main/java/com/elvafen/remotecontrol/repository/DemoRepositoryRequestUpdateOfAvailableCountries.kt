/*
 * Hands the repository's country codes to onSuccess after suspending for one second.
 */
package com.elvafen.remotecontrol.repository

import kotlinx.coroutines.delay

suspend fun DemoRepository.requestUpdateOfAvailableCountries(
    onSuccess: (List<String>) -> Unit
) {
    delay(1000)
    onSuccess.invoke(countryCodes)
}
