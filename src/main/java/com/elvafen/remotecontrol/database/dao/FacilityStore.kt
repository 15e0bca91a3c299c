package com.elvafen.remotecontrol.database.dao

import androidx.room.Delete
import androidx.room.Update
import androidx.room.Upsert

/**
 * The writes every DAO of this package shares for its own entity type. insert, insertAll, save,
 * saveAll and store update a stored row with the same primary key in place and insert any other
 * (an update in place, unlike a replace, leaves rows that refer to it, such as a facility's
 * installer, alone); update and delete match the stored row by its primary key and do nothing
 * when there is none.
 */
interface FacilityStore<T> {

    @Upsert
    suspend fun insert(item: T)

    @Upsert
    suspend fun insertAll(items: List<T>)

    @Upsert
    suspend fun save(item: T)

    @Upsert
    suspend fun saveAll(items: List<T>)

    @Upsert
    suspend fun store(items: List<T>)

    @Update
    suspend fun update(item: T)

    @Delete
    suspend fun delete(item: T)
}
