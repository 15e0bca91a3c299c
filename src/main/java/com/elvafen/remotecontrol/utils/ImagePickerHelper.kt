package com.elvafen.remotecontrol.utils

import android.graphics.drawable.Drawable
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.model.app.FacilityModule
import java.io.File

/**
 * Custom module pictures, kept in the app's files dir, one per facility and module.
 */
object ImagePickerHelper {

    private fun customPictureFile(serial: String, module: FacilityModule) =
        File(File(BaseApplication.context.filesDir, "custom_icons"), "${serial}_${module.type.name}_${module.id}")

    /**
     * The module's custom picture, null when none was stored.
     */
    fun loadCustomIcon(serial: String, module: FacilityModule): Drawable? =
        customPictureFile(serial, module).takeIf { it.exists() }?.let { Drawable.createFromPath(it.path) }

    /**
     * Stores a copy of the picture as the module's custom picture, replacing an earlier one.
     */
    fun updateFacilityPicture(serial: String, module: FacilityModule, file: File) {
        val target = customPictureFile(serial, module)
        target.parentFile?.mkdirs()
        file.copyTo(target, overwrite = true)
    }
}
