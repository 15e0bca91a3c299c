/*
 * Models a report device with a name, a type, an id and its report items. Devices sort by the
 * declaration order of ReportDeviceType. copy builds a new device with copied report items,
 * whereas clone is a shallow copy that shares the same reports list.
 */
package com.elvafen.android.mobildialog3.model.report

class ReportDevice : Comparable<Any?>, Cloneable {

    enum class ReportDeviceType {
        BOILER,
        HEAT_PUMP,
        SOLAR,
        CONTROLLER,
        PV,
        SPINE
    }

    var name: String? = null

    var type: ReportDeviceType? = null
    var id: String = ""

    var reports: List<ReportItem> = ArrayList()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Devices of the same type compare as 0 whatever their names; otherwise the earlier enum
     * constant wins, so BOILER against SOLAR gives -1. A null type has index -1 and sorts before
     * any typed device, and a non-ReportDevice argument throws ClassCastException.
     */
    override fun compareTo(other: Any?): Int {
        val deviceToCompare = other as ReportDevice?
        // if only one is empty always return the empty entry as last entry
        if (deviceToCompare == null) {
            return -1
        } else {
            if (type == deviceToCompare.type) {
                return 0
            }
            val list = ReportDeviceType.values().toList()
            return if (list.indexOf(type) < list.indexOf(deviceToCompare.type)) {
                -1
            } else {
                1
            }
        }
    }

    fun copyReports(): MutableList<ReportItem> {
        val copiedList: MutableList<ReportItem> = ArrayList()
        for (report in reports) {
            copiedList.add(report.copy)
        }
        return copiedList
    }

    /**
     * Ignores id and reports and matches only on type and name.
     */
    fun equalsBaseReport(compareDevice: ReportDevice) = type == compareDevice.type && name == compareDevice.name

    val copy: ReportDevice
        get() {
            val report = ReportDevice()
            report.id = id
            report.type = type
            report.name = name
            report.reports = copyReports()
            return report
        }
}
