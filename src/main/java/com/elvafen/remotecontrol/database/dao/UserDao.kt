package com.elvafen.remotecontrol.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.elvafen.remotecontrol.model.app.User

/**
 * Dao for the logged-in account's User, stored as the one row of its table.
 */
@Dao
abstract class UserDao : FacilityStore<User> {

    @get:Query("SELECT * FROM user LIMIT 1")
    abstract val currentUser: LiveData<User>

    @Query("SELECT * FROM user LIMIT 1")
    abstract suspend fun getUser(): User?

    /**
     * Drops every stored user other than the given one, so a user saved after this is the only
     * row left.
     */
    @Query("DELETE FROM user WHERE username != :username")
    abstract suspend fun deleteCredentials(username: String)

    @Query("UPDATE user SET sendPushNotifications = :enabled")
    abstract suspend fun updatePushNotificationSetting(enabled: Boolean)
}
