/*
 * Stores report items; the LiveData query exposes only items flagged as overview items, and
 * updates replace all items of one ReportType at once.
 */
package com.elvafen.remotecontrol.database.dao

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.enums.ReportType.SPINE_LIVE_DATA
import com.elvafen.remotecontrol.model.app.report.ReportItem

/**
 * Dao implementation for ReportItem objects.
 */
@Dao
abstract class ReportItemDao : FacilityStore<ReportItem> {

    @Query("SELECT * FROM reportItem WHERE isReportItemOverview = 1")
    abstract fun getReportItemsLiveData(): LiveData<List<ReportItem>>

    @Transaction
    open suspend fun updateAllReportItemsOfType(
        keyType: ReportType,
        reportItems: List<ReportItem>
    ) {
        if (keyType == SPINE_LIVE_DATA) {
            Log.d("ReportItemDao", reportItems.size.toString())
        }
        // Deleting keys absent from the list before saving makes the stored items of keyType match
        // it; an empty list clears the type.
        deleteOfTypeExcept(keyType, reportItems.map { it.key })
        saveAll(reportItems)
    }

    /**
     * key is quoted with backticks because KEY is an SQL keyword.
     */
    @Query("DELETE FROM reportItem WHERE keyType = :keyType AND `key` NOT IN (:keys)")
    protected abstract suspend fun deleteOfTypeExcept(keyType: ReportType, keys: List<String>)

}
