package com.elvafen.remotecontrol.database

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Runs database work off the main thread, as Room requires, and waits for it. */
fun <T> io(block: suspend CoroutineScope.() -> T): T = runBlocking(Dispatchers.IO, block)

/**
 * The first value the LiveData delivers that passes the check, as an observer on the main thread
 * sees it; the main looper runs meanwhile.
 */
fun <T> LiveData<T>.await(timeoutMillis: Long = 10_000, check: (T) -> Boolean = { true }): T {
    var latest: Result<T>? = null
    val observer = Observer<T> { latest = Result.success(it) }
    observeForever(observer)
    try {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (latest?.getOrThrow()?.let(check) != true) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < deadline) { "LiveData gave ${latest?.getOrNull()}" }
            Thread.sleep(5)
        }
        return latest!!.getOrThrow()
    } finally {
        removeObserver(observer)
    }
}
