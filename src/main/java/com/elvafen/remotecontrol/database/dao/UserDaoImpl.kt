/*
 * Implements UserDao on the user table: writes go to a TableStore keyed by username with values
 * from userValues, and reads go through readUser. userValues flattens the Address into five
 * columns and readUser rebuilds it from them, so both must agree on those columns and their order.
 */
package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import com.elvafen.remotecontrol.database.DatabaseConverters
import com.elvafen.remotecontrol.model.app.Address
import com.elvafen.remotecontrol.model.app.User

private val converters = DatabaseConverters()

/**
 * UserDao on the user table. The address is stored in the columns street, additional, zipCode,
 * city and country; the guided steps seen as their JSON list.
 */
class UserDaoImpl(private val __db: RoomDatabase) : UserDao(),
    FacilityStore<User> by TableStore(
        __db, "user",
        listOf(
            "username", "email", "allowMarketingInformation", "salutationId", "firstName", "lastName", "mobilePhone",
            "sendPushNotifications", "guidedStepsSeen", "street", "additional", "zipCode", "city", "country"
        ),
        listOf("username"),
        ::userValues
    ) {

    // Built once when the DAO is created and shared by every caller. The cast only changes the
    // static type to the one UserDao declares; generic types are erased, so it checks nothing at
    // runtime.
    override val currentUser: LiveData<User> =
        __db.liveFirst("user", "SELECT * FROM user LIMIT 1", emptyList(), ::readUser) as LiveData<User>

    // With no ORDER BY, LIMIT 1 fixes no choice when several rows exist; deleteCredentials is what
    // leaves one.
    override suspend fun getUser(): User? =
        __db.queryFirst("SELECT * FROM user LIMIT 1", emptyList(), ::readUser)

    override suspend fun deleteCredentials(username: String) =
        __db.execute("DELETE FROM user WHERE username != ?", listOf(username))

    // Sets the flag on every stored row.
    override suspend fun updatePushNotificationSetting(enabled: Boolean) =
        __db.execute("UPDATE user SET sendPushNotifications = ?", listOf(enabled))

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

/**
 * A null address writes null into all five address columns.
 */
private fun userValues(user: User): List<Any?> = listOf(
    user.username,
    user.email,
    user.allowMarketingInformation,
    user.salutationId,
    user.firstName,
    user.lastName,
    user.mobilePhone,
    user.sendPushNotifications,
    converters.guideListToString(user.guidedStepsSeen),
    user.address?.street,
    user.address?.additional,
    user.address?.zipCode,
    user.address?.city,
    user.address?.country
)

private fun readUser(cursor: Cursor): User = User().apply {
    username = cursor.string("username")!!
    email = cursor.string("email")
    allowMarketingInformation = cursor.boolean("allowMarketingInformation")!!
    salutationId = cursor.int("salutationId")
    firstName = cursor.string("firstName")
    lastName = cursor.string("lastName")
    mobilePhone = cursor.string("mobilePhone")
    sendPushNotifications = cursor.boolean("sendPushNotifications")
    guidedStepsSeen = converters.stringToGuideList(cursor.string("guidedStepsSeen")!!)
    // As Room does for an embedded object, the address is null when all of its columns are.
    val columns = listOf("street", "additional", "zipCode", "city", "country").map { cursor.string(it) }
    // Any single non-null column yields an Address: with only city set, the Address has city
    // filled and the other four null.
    address = if (columns.all { it == null }) null else Address().apply {
        street = columns[0]
        additional = columns[1]
        zipCode = columns[2]
        city = columns[3]
        country = columns[4]
    }
}
