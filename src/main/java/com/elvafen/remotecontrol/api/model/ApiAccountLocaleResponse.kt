/*
 * Wrapper whose single nullable field holds an ApiAccountLocale object.
 */
package com.elvafen.remotecontrol.api.model

data class ApiAccountLocaleResponse (
    val accountLocale: ApiAccountLocale?,
)
