/*
 * Mutable user profile whose fields are all settable after construction.
 */
package com.elvafen.remotecontrol.model.app

import com.elvafen.android.mobildialog3.ui.setup.guide.GuideType

import java.util.ArrayList

class User {
    var allowMarketingInformation = false
    var salutationId: Int? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    /**
     * Unlike most of the other profile fields, these start non-null: username empty and the flag
     * false.
     */
    var username = ""
    var address: Address? = null
    var mobilePhone: String? = null
    var sendPushNotifications: Boolean? = null
    /**
     * Starts as an empty list, so seen guide types can be appended without a null check.
     */
    var guidedStepsSeen = ArrayList<GuideType>()
}
