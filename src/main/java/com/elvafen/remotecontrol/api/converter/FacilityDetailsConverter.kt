package com.elvafen.remotecontrol.api.converter

import com.elvafen.remotecontrol.api.model.ApiFacility
import com.elvafen.remotecontrol.api.model.ApiFacilityDetails
import com.elvafen.remotecontrol.api.model.ApiHvacErrorMessage
import com.elvafen.remotecontrol.enums.Capability
import com.elvafen.remotecontrol.enums.SupportedBrand
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.HvacMessage
import com.elvafen.remotecontrol.model.app.HvacMessageType
import com.elvafen.remotecontrol.utils.DateTimeUtils

/**
 * Turns the API's facility list entries, facility details and HVAC messages into app models.
 */
object FacilityDetailsConverter {

    /**
     * The existing facility with the same serial number is updated in place; without one a new
     * facility is made. The system controller type follows the SYSTEMCONTROL_ capability.
     */
    @Throws(RequiredAttributeMissingException::class)
    fun convert(existingFacility: Facility?, apiFacility: ApiFacility): Facility {
        val facility = existingFacility ?: Facility().apply {
            serialNumber = apiFacility.serialNumber ?: throw RequiredAttributeMissingException("facility.serialNumber")
        }
        facility.name = apiFacility.name ?: facility.name
        facility.installedCountry = apiFacility.responsibleCountryCode
        facility.supportedBrand = apiFacility.supportedBrand?.parseEnum<SupportedBrand>("facility.supportedBrand")
        facility.capabilities = apiFacility.capabilities.orEmpty().mapNotNull { it.parseEnum<Capability>("facility.capabilities") }
        facility.type = when {
            facility.capabilities.contains(Capability.SYSTEMCONTROL_MULTIMATIC) -> SystemcontrollerType.MULTIMATIC
            facility.capabilities.contains(Capability.SYSTEMCONTROL_SENSO) -> SystemcontrollerType.SENSO
            facility.capabilities.contains(Capability.SYSTEMCONTROL_MIPRO) -> SystemcontrollerType.MIPRO
            else -> null
        }
        facility.firmwareVersion = apiFacility.firmwareVersion
        facility.macAddressEthernet = apiFacility.networkInformation?.macAddressEthernet
        facility.macAddressWlanAp = apiFacility.networkInformation?.macAddressWifiAccessPoint
        facility.macAddressWlanClient = apiFacility.networkInformation?.macAddressWifiClient
        return facility
    }

    /**
     * Name, time and time zone of the facility; null when there is no facility to apply them to.
     */
    fun applyDetails(facility: Facility?, details: ApiFacilityDetails): Facility? {
        return facility?.apply {
            name = details.facilityName ?: name
            gatewayTime = DateTimeUtils.parseDateTime(details.facilityTime)
            timeZoneStr = details.facilityTimeZone
        }
    }

    /**
     * Messages of an unknown type are left out.
     */
    fun convertHvacMessages(messages: List<ApiHvacErrorMessage>): List<HvacMessage> =
        messages.mapNotNull { message ->
            message.type?.parseEnum<HvacMessageType>("errorMessages.type")?.let { type ->
                HvacMessage(
                    type = type,
                    deviceName = message.deviceName ?: "",
                    statusCode = message.statusCode ?: "",
                    title = message.title,
                    description = message.description,
                    timestamp = message.timestamp,
                    hint = message.hint
                )
            }
        }
}
