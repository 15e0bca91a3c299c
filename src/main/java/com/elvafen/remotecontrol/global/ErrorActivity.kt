/*
 * Shows a blocking error screen with a title, a description and one button per entry of a
 * key-to-label map, then reports which key the user picked. show() packs these values into a
 * parcelable configuration and starts this activity for result from the current activity. onCreate
 * unpacks the configuration, builds the views and adds the buttons. A button click ends the
 * activity with RESULT_OK and the button key as an extra. Back presses are ignored, so a button is
 * the only way out.
 */
package com.elvafen.remotecontrol.global

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseActivity
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.android.mobildialog3.databinding.ActivityGeneralErrorBinding
import java.util.HashMap

/**
 * Generic activity to display error messages to the user.
 */
class ErrorActivity : BaseActivity() {
    private lateinit var viewBinding: ActivityGeneralErrorBinding
    /**
     * Stays null until onCreate reads it from the intent, and populateViews and addButtons expect
     * it to be set by then.
     */
    private var configuration: ErrorActivityConfiguration? = null

    /**
     * Replaces the activity's intent with a fresh one that carries only the clicked key, so the
     * caller reads it under EXTRA_USER_CLICKED_BUTTON_KEY.
     */
    private fun finishWithButton(buttonKey: String) {
        intent = Intent()
        intent.putExtra("EXTRA_USER_CLICKED_BUTTON_KEY", buttonKey)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun addButtons() {
        // The !! throws if the configuration or its map is null. Button order follows the key set
        // of the bundle read back, which need not match the order of the map given to show.
        configuration?.buttons!!.forEach {
            val buttonKey = it.key
            val buttonText = it.value

            // The style is applied through the wrapped context's theme, so every button gets the
            // same rounded look.
            val context = ContextThemeWrapper(this, R.style.RoundedButton)
            val button = Button(context, null, R.style.RoundedButton)

            button.text = buttonText
            val btnParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            btnParams.gravity = Gravity.CENTER
            // Leaves a 10 dp gap below each button, converted to pixels so the spacing matches on
            // screens of any density.
            btnParams.bottomMargin = ViewUtils.dpToPx(10f)
            button.layoutParams = btnParams
            // buttonKey is captured per iteration, so each listener returns its own map key rather
            // than the label.
            button.setOnClickListener { finishWithButton(buttonKey) }

            viewBinding.buttonContainer.addView(button)
        }
    }

    private fun populateViews() {
        viewBinding.title.text = configuration?.title
        viewBinding.description.text = configuration?.description

        addButtons()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fails before any view is inflated when the activity is started without going through
        // show.
        if (!intent.hasExtra("EXTRA_ERROR_ACTIVITY_CONFIG")) {
            throw IllegalArgumentException("ErrorActivity requires configuration object as extra data in intent.")
        }

        // The object is rebuilt through CREATOR, so the fallbacks in the Parcel constructor apply
        // here.
        configuration = intent.getParcelableExtra<ErrorActivityConfiguration>("EXTRA_ERROR_ACTIVITY_CONFIG")

        viewBinding = DataBindingUtil.setContentView(this, R.layout.activity_general_error)

        // Hides up navigation, the home icon and the title, so the bar offers no way back.
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayShowTitleEnabled(false)
        }
        populateViews()
    }

    /**
     * Returning true without inflating anything shows an empty options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home id is consumed without navigating, matching the hidden up button.
        return if (id == android.R.id.home) {
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        //don't allow to leave the activity with the back button,
        //we leave this explicitly to the action chosen by the button
    }

    /**
     * Carries the title, the description and the button map from show to onCreate as a single
     * intent extra.
     */
    private class ErrorActivityConfiguration() : Parcelable {
        var title: String? = null
        var description: String? = null
        var buttons: Map<String, String>? = null

        /**
         * Reads fields in the order writeToParcel writes them. A null title becomes the shared
         * request-error title and a null description becomes an empty string. Null labels become
         * empty strings, and a missing bundle becomes a single BUTTON_OK button with the shared OK
         * label.
         */
        constructor(parcel: Parcel) : this() {
            title = parcel.readString() ?: getStringForTi("ti_shared_alert_requestError_title")
            description = parcel.readString() ?: ""
            val buttonBundle = parcel.readBundle(String::class.java.classLoader)
            buttons = buttonBundle?.keySet()
                ?.filterNotNull()
                ?.associateWith { key -> buttonBundle.getString(key) ?: "" }
                ?: mapOf(Pair("BUTTON_OK", StringResources.getStringForTi(R.string.ti_shared_alert_ok_button)))
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(description)
            val buttonBundle = Bundle()
            // A null map writes an empty bundle, which reads back as an empty map rather than the
            // OK fallback.
            buttons?.forEach { buttonBundle.putString(it.key, it.value) }
            parcel.writeBundle(buttonBundle)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ErrorActivityConfiguration> {
                override fun createFromParcel(parcel: Parcel): ErrorActivityConfiguration =
                    ErrorActivityConfiguration(parcel)

                override fun newArray(size: Int): Array<ErrorActivityConfiguration?> =
                    arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Does nothing when BaseApplication has no current activity. Otherwise the caller's
         * onActivityResult receives request code 2610 and the clicked key.
         */
        fun show(title: String, description: String, buttons: HashMap<String, String>) {
            val currentActivity = BaseApplication.currentActivity
            if (currentActivity != null) {
                val configuration = ErrorActivityConfiguration().apply {
                    this.title = title
                    this.description = description
                    this.buttons = buttons
                }
                val intent = Intent(currentActivity, ErrorActivity::class.java).apply {
                    putExtra("EXTRA_ERROR_ACTIVITY_CONFIG", configuration)
                }
                currentActivity.startActivityForResult(intent, 2610)
            }
        }
    }
}
