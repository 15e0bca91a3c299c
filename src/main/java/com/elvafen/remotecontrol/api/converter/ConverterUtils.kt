package com.elvafen.remotecontrol.api.converter

import android.util.Log
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.ApiResourceState
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder

/**
 * What the converters share: the API's local date-time format and the reading of sync states.
 */
object ConverterUtils {

    /**
     * Date-times the Senso API sends and takes, e.g. 2024-03-01T17:30:00; read also with a zone, as
     * the ended away's 2020-01-01T00:00:00.000Z comes back.
     */
    val dateTimeFormatter: DateTimeFormatter = DateTimeFormatterBuilder()
        .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME).optionalStart().appendOffsetId().toFormatter()

    fun convertDateTime(dateTime: LocalDateTime): String = dateTimeFormatter.format(dateTime)

    /** True while a change to a resource whose link matches [regex] is still pending. */
    fun isSyncPending(syncStates: List<ApiSyncState>, regex: Regex): Boolean =
        syncStates.any { state ->
            state.link?.resourceLink?.matches(regex) == true && SyncState.PENDING.name.equals(state.state, ignoreCase = true)
        }

    /**
     * The state of a group of resources is the least settled of theirs: PENDING before OUTDATED
     * before INITIALIZING before SYNCED; no resources give no state.
     */
    fun getSyncState(states: List<ApiResourceState>): SyncState? =
        listOf(SyncState.PENDING, SyncState.OUTDATED, SyncState.INITIALIZING, SyncState.SYNCED)
            .firstOrNull { candidate -> states.any { it.state == candidate } }
}

/**
 * The enum constant named like the API text (upper-cased); an unknown text is logged and gives null.
 */
internal inline fun <reified T : Enum<T>> String.parseEnum(path: String): T? =
    try {
        enumValueOf<T>(uppercase())
    } catch (e: IllegalArgumentException) {
        Log.e("ParseEnumExtension", "could not parse enum: $this as type ${T::class.java.simpleName} in path $path", e)
        null
    }
