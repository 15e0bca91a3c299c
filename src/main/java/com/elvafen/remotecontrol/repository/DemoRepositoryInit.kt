/*
 * Seeds the demo repository. After the tables are cleared, it stores one user with an address.
 * Each demo facility then gets gateway details and a matching installer record. Facilities,
 * installer records and two repeaters are inserted, and the first facility is selected. The
 * facilities are changed in place inside the loop, so the insert after the loop stores the values
 * set there.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.model.app.Address
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.InstallerInformation
import com.elvafen.remotecontrol.model.app.User
import org.threeten.bp.LocalDateTime
import com.elvafen.remotecontrol.repository.selectFacility as selectDemoFacility

/**
 * This method reset everything of the repository.
 */
suspend fun DemoRepository.initDemoData() {
    AppDatabase.clearAllTables()
    val demoAddress = Address()
    demoAddress.street = "Example Street 1"
    demoAddress.zipCode = "12345"
    demoAddress.city = "Exampletown"

    val demoUser = User()
    demoUser.salutationId = 3
    demoUser.username = "max"
    demoUser.email = "max@mail.example"
    demoUser.firstName = "Max"
    demoUser.lastName = "Mustermann"
    demoUser.allowMarketingInformation = true
    demoUser.address = demoAddress
    demoUser.mobilePhone = "01234 56 78 900"
    demoUser.sendPushNotifications = true
    userDao.insert(demoUser)

    val installerInformations = arrayListOf<InstallerInformation>()

    for (facility in demoFacilities) {
        // Both checks test the same substring, so gateway type and time zone always pair up: a
        // serial such as "A1234567" gets VR900 with America/Panama, and any other serial gets
        // VR920 with Europe/Berlin.
        if (facility.serialNumber.contains("123456")) {
            facility.gatewayType = GatewayType.VR900
        } else {
            facility.gatewayType = GatewayType.VR920
        }
        // Takes the device clock at seeding time, so the stored gateway time differs between runs.
        facility.gatewayTime = LocalDateTime.now()
        facility.firmwareVersion = "123.45.6"
        facility.macAddressEthernet = "11:22:33:44:55:66"
        facility.macAddressWlanAp = "11:22:33:44:55:77"
        facility.macAddressWlanClient = "11:22:33:44:55:88"
        if (facility.serialNumber.contains("123456")) {
            facility.timeZoneStr = "America/Panama"
        } else {
            facility.timeZoneStr = "Europe/Berlin"
        }
        // One installer record per facility, keyed by its serial number; requestInstallerInfo
        // looks it up by that serial.
        val installerInformation = InstallerInformation()
        installerInformation.serialNumber = facility.serialNumber
        installerInformation.companyName = "Example Heating Ltd"
        installerInformation.firstName = "Max"
        installerInformation.lastName = "Mustermann"
        installerInformation.mobile = "01234 56 78 900"
        installerInformation.email = "max@mail.example." + facility.installedCountry?.lowercase()
        installerInformations.add(installerInformation)
    }
    facilityDao.insertAll(demoFacilities)
    installerInformationDao.insertAll(installerInformations)

    val repeaters = arrayListOf(
        HmipDevice("Repeater 1", "123456789", HmipDeviceType.REPEATER, false, false),
        HmipDevice("Repeater 2", "234567890", HmipDeviceType.REPEATER, false, true),
    )
    repeaterDao.insertAll(repeaters)
    // Needs at least one demo facility. Index 0 throws on an empty list. The extension stores the
    // selection and saves its modules; a plain selectFacility call would reach the member.
    selectDemoFacility(demoFacilities[0].serialNumber, null)
}
