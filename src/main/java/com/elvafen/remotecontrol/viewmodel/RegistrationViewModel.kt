/*
 * A timezone picker and the calls for registering an account and attaching a facility are provided
 * here. At construction, the timezone ids from CountryRules are grouped into a map from area to
 * locations. That map feeds two sorted selectable lists, the second keyed by the area chosen from
 * the first, and buildTimezone joins the two picks back into an id. The remaining methods pass
 * caller handlers to PublicRepository or DefaultRepository, turning null handler results into
 * Unit.
 */
package com.elvafen.remotecontrol.viewmodel

import androidx.lifecycle.ViewModel
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.Selectable
import com.elvafen.android.mobildialog3.utils.SelectableLabel
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi
import com.elvafen.remotecontrol.api.model.ApiFacilityStatus
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.repository.PublicRepository
import com.elvafen.android.mobildialog3.utils.CountryRules
import java.util.TimeZone

class RegistrationViewModel : ViewModel() {
    /**
     * Locations are kept in the order CountryRules returns the ids, and repeated locations are not
     * removed.
     */
    private lateinit var timezones: HashMap<String, MutableList<String>>

    init {
        initTimezones()
    }

    private fun initTimezones() {
        timezones = HashMap()

        // For example, "America/Indiana/Knox" adds "Indiana/Knox" under "America". An id with no
        // slash adds an empty location under an area equal to the whole id.
        CountryRules.getTimezoneIds().forEach { tzId: String ->
            val area = getArea(tzId)
            val location = getLocation(tzId)

            if (!timezones.containsKey(area))
                timezones[area] = ArrayList()

            timezones[area]?.add(location)
        }
    }

    fun getPublicFacilityStatus(
        serial: String,
        successHandler: (facility: Facility, installable: Boolean) -> Any?,
        errorHandler: (() -> Any?)?
    ) {
        PublicRepository.getPublicGatewayStatus(serial, { apiFacilityStatus: ApiFacilityStatus? ->
            val facility = Facility()
            facility.serialNumber = serial
            // A missing response or any status other than "ONLINE" marks the facility offline. It
            // counts as updating only when the status is exactly "UPDATE_PENDING". It counts as
            // installable unless the status is exactly "NOT_INSTALLABLE", so a null status counts
            // as installable.
            facility.isOffline = apiFacilityStatus?.onlineStatus?.status != "ONLINE"

            facility.isUpdating = apiFacilityStatus?.firmwareUpdateStatus?.status == "UPDATE_PENDING"

            successHandler(facility, apiFacilityStatus?.facilityInstallationStatus?.status != "NOT_INSTALLABLE") ?: Unit
        }, errorHandler)

    }

    fun checkUsername(username: String, successHandler: () -> Any?, errorHandler: (() -> Any?)?) {
        PublicRepository.isUsernameAvailable(username, { successHandler() ?: Unit }, errorHandler)
    }

    fun registerUser(
        facility: Facility,
        username: String,
        email: String,
        password: String,
        allowNotifications: Boolean,
        timeZone: String,
        successHandler: () -> Any,
        errorHandler: () -> Any?
    ) {
        PublicRepository.registerAccount(facility,
            username,
            email,
            password,
            allowNotifications,
            timeZone,
            successHandler,
            { errorHandler() ?: Unit }
        )
    }

    fun addFacilityToAccount(
        facility: Facility,
        successHandler: () -> Any?,
        errorHandler: () -> Any?
    ) {
        DefaultRepository.addFacilityToAccount(facility, {
            // The new facility is selected before successHandler runs, so the handler already sees
            // it as the selected one.
            DefaultRepository.selectFacility(facility.serialNumber)
            successHandler() ?: Unit
        }, { errorHandler() ?: Unit })
    }

    fun getTimezoneAreas(addPlaceholder: Boolean): List<Selectable> {
        val areas = ArrayList<Selectable>()

        timezones.keys.forEach { area: String ->
            areas.add(SelectableLabel(area))
        }
        // Sorting happens before the placeholder is added, so the placeholder stays at index 0.
        areas.sortBy { it.selectionLabel }

        if (addPlaceholder) {
            val placeholder =
                getStringForTi(R.string.ti_shared_timezoneArea_select_placeholder)
            areas.add(0, SelectableLabel(placeholder))
        }
        return ArrayList(areas)
    }

    fun getTimezoneLocations(area: String?, addPlaceholder: Boolean): List<Selectable> {
        val locations = ArrayList<Selectable>()

        // The !! throws when area is null or is not one of the keys built in initTimezones.
        timezones[area]!!.forEach { timezone: String ->
            locations.add(SelectableLabel(timezone))
        }
        locations.sortBy { it.selectionLabel }

        if (addPlaceholder) {
            val placeholder =
                getStringForTi(R.string.ti_shared_timezoneLocation_select_placeholder)
            locations.add(0, SelectableLabel(placeholder))
        }

        return ArrayList(locations)
    }

    fun getDefaultTimezone(): String {
        return TimeZone.getDefault().id
    }

    fun buildTimezone(area: String, location: String): String {
        // Choosing the placeholder location returns just the area. For example, "Europe" with
        // "Berlin" gives "Europe/Berlin", while "Europe" with the placeholder gives "Europe".
        return if (location != getStringForTi(R.string.ti_shared_timezoneLocation_select_placeholder)) {
            "$area/$location"
        } else {
            area
        }
    }

    fun getArea(timezone: String): String {
        // The first segment before "/" is returned, which is the whole string when there is no
        // slash.
        val split = timezone.split("/".toRegex()).toTypedArray()
        return split[0]
    }

    fun getLocation(timezone: String): String {
        val split = timezone.split("/".toRegex()).toTypedArray()
        val location = StringBuilder()
        // All segments after the first are joined again with "/", so "America/Indiana/Knox" gives
        // "Indiana/Knox" and an id with no slash gives an empty string.
        if (1 < split.size) {
            for (i in 1 until split.size) {
                location.append(split[i])
                if (i < split.size - 1) {
                    location.append("/")
                }
            }
        }
        return location.toString()
    }
}
