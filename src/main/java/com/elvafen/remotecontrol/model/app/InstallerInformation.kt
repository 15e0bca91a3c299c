/*
 * Mutable holder for installer contact details, all nullable, plus a serial number that must be
 * assigned before it is read.
 */
package com.elvafen.remotecontrol.model.app

/**
 * Internal model containing installer related info.
 */
class InstallerInformation {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var phone: String? = null
    var mobile: String? = null
    var companyName: String? = null
    lateinit var serialNumber: String
}
