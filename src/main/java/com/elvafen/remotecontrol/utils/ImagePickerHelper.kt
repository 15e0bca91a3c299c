package com.elvafen.remotecontrol.utils

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.theartofdev.edmodo.cropper.CropImage
import java.lang.ref.WeakReference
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

    /** The fragment that asked for a picture, to get the picker's and the cropper's results. */
    private var requester: WeakReference<Fragment>? = null

    /**
     * Lets the user pick a picture for the fragment (its result comes under
     * CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE), after asking for the permission to read pictures
     * under the request code where it is not granted yet.
     */
    fun pickImage(fragment: Fragment, permissionRequestCode: Int) {
        requester = WeakReference(fragment)
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            openPicker(fragment)
        } else {
            fragment.requestPermissions(arrayOf(permission), permissionRequestCode)
        }
    }

    /** Opens the picker once the permission asked for by pickImage is granted. */
    fun onPermissionResult(permissions: Array<String>, grantResults: IntArray) {
        if (permissions.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            requester?.get()?.let { openPicker(it) }
        }
    }

    /** Hands the picked picture to the cropper; its result comes under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
    fun handleResultUri(uri: Uri) {
        requester?.get()?.let { CropImage.activity(uri).start(it.requireContext(), it) }
    }

    /** Stores the (cropped) picture at the URI as the module's custom picture. */
    fun saveCustomImage(serial: String, module: FacilityModule, imageUri: String) {
        val uri = Uri.parse(imageUri)
        val copy = File(BaseApplication.context.cacheDir, "custom_icon_upload")
        BaseApplication.context.contentResolver.openInputStream(uri)?.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        } ?: return
        updateFacilityPicture(serial, module, copy)
    }

    private fun openPicker(fragment: Fragment) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        fragment.startActivityForResult(intent, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE)
    }
}
