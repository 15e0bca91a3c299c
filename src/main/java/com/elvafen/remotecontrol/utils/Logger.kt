/*
 * Thin wrappers over android.util.Log, one function per log level; the JvmStatic annotations let
 * Java callers call them as static methods on Logger.
 */
package com.elvafen.remotecontrol.utils

import android.util.Log

/**
 * The app's logging, on android.util.Log: one function a level.
 */
object Logger {

    @JvmStatic
    fun verbose(tag: String, message: String) {
        Log.v(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String?, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }

    /**
     * Takes the log message from the throwable itself, so a caller holding only an exception need
     * not pass a message.
     */
    @JvmStatic
    fun error(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }
}
