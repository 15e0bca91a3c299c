package com.elvafen.android.mobildialog3.utils

import android.os.Build
import java.io.File

/**
 * Tells whether the device looks rooted: a system image signed with test keys, or an su binary in
 * one of the places root tools install it.
 */
object RootDetector {

    private val suPaths = listOf(
        "/system/bin/su",
        "/system/xbin/su",
        "/system/su",
        "/system/bin/failsafe/su",
        "/system/sd/xbin/su",
        "/su/bin/su",
        "/data/local/su",
        "/data/local/bin/su",
        "/data/local/xbin/su"
    )

    fun isDeviceRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }
}
