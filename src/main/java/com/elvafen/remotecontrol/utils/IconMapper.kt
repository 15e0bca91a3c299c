package com.elvafen.remotecontrol.utils

import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.model.app.IconId

/**
 * The drawable of a module icon, e.g. LIVING_ROOM in SMALL: ic_living_room_small.
 */
object IconMapper {

    fun getDrawableName(iconId: IconId, size: IconSize, color: IconColor): String =
        "ic_${iconId.name.lowercase()}${size.suffix}${color.suffix}"

    /** 0 when there is no such drawable. */
    fun getResourceId(iconId: IconId, size: IconSize, color: IconColor): Int =
        BaseApplication.context.resources.getIdentifier(getDrawableName(iconId, size, color), "drawable", BaseApplication.context.packageName)
}
