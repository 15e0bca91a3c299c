/*
 * Holds one in-memory cookie store that accepts every cookie, exposed to OkHttp as cookieJar;
 * clearCookies empties that same store for every client using it.
 */
package com.elvafen.remotecontrol.api.services

import java.net.CookieManager
import java.net.CookiePolicy
import okhttp3.CookieJar
import okhttp3.JavaNetCookieJar

object CookieHandler {
    private val cookieHandler: CookieManager by lazy {
        CookieManager( null, CookiePolicy.ACCEPT_ALL )
    }

    @JvmStatic
    val cookieJar: CookieJar by lazy {
        JavaNetCookieJar( cookieHandler )
    }

    // Reset cookies
    @JvmStatic
    fun clearCookies() {
        cookieHandler.cookieStore.removeAll()
    }
}
