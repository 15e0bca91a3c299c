/*
 * Converts fetched facilities, pairing each with any existing facility of the same serial number,
 * and passes the resulting list to the callback.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.FacilityDetailsConverter
import com.elvafen.remotecontrol.api.model.ApiFacilityArray
import com.elvafen.remotecontrol.model.app.Facility

class RequestAvailableFacilitiesSuccessHandler(
    private val onResult: (List<Facility>) -> Any?,
    private val existingFacilities: List<Facility>?
) : (ApiFacilityArray?) -> Any? {

    override fun invoke(result: ApiFacilityArray?): Any? {
        // A null result or null list gives an empty list, so onResult still runs.
        val facilities = result?.facilitiesList?.map { facility ->
            FacilityDetailsConverter.convert(
                existingFacilities?.find { existing -> existing.serialNumber == facility.serialNumber },
                facility
            )
        } ?: emptyList()

        return onResult.invoke(facilities)
    }

}
