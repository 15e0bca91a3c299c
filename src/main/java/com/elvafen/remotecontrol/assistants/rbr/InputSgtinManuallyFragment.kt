/*
 * Lets the user type a serial by hand during the assistant and passes it on, together with the
 * module received as a navigation argument, to the next destination. onCreateView inflates the
 * binding and builds the button helper before setupViews runs, because setupViews dereferences
 * buttonController with !!. A text watcher keeps the next button enabled only while the
 * upper-cased text passes PasswordStrengthChecker.isValid. submitSerial repeats that same check
 * before it either navigates or shows an error dialog.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.ButtonHelper
import com.elvafen.android.mobildialog3.utils.PasswordStrengthChecker
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.android.mobildialog3.databinding.InputSgtinManuallyBinding
import com.elvafen.remotecontrol.utils.findNavController
import java.util.Locale

class InputSgtinManuallyFragment : AssistantBaseFragment() {

    private val navArgs: InputSgtinManuallyFragmentArgs by navArgs()

    private lateinit var viewBinding: InputSgtinManuallyBinding
    /**
     * Null until onCreateView assigns it; every later use goes through !!, so it must be set
     * before setupViews runs.
     */
    private var buttonController: ButtonHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        super.onCreate(savedInstanceState)

        viewBinding = InputSgtinManuallyBinding.inflate(inflater, container, false)

        buttonController = ButtonHelper(viewBinding.buttonBar.nextButton, viewBinding.buttonBar.nextImageButton)
        viewBinding.buttonBar.nextButton.text = getString(R.string.ti_setupwizSerialnumber_view_next_button)

        setupViews()
        return viewBinding.root
    }

    //region utility
    private fun submitSerial() {
        // Upper-casing with Locale.ROOT matches the text watcher below, so the button state and
        // this check judge the same string, for example "ab12" becomes "AB12" in both places.
        val serial = viewBinding.serialEditText.text.toString().uppercase(Locale.ROOT)
        if (PasswordStrengthChecker.isValid(serial)) {
            // Both the module from this screen's arguments and the normalised serial are
            // forwarded, not the raw input.
            findNavController()?.navigate(InputSgtinManuallyFragmentDirections.actionSerial(navArgs.module, serial))
        } else {
            // This branch handles a submit with invalid text: empty input gets the noSerial
            // message, and any other invalid text gets the wrongSerial message.
            var messageResId: Int
            if (serial.isNotEmpty())
                messageResId = R.string.ti_setupwizSerialnumber_alert_wrongSerial_message
            else
                messageResId = R.string.ti_setupwizSerialnumber_alert_noSerial_message

            AlertUtil.showDialogForIds(R.string.ti_shared_alert_requestError_title, messageResId)
        }
    }

    private fun setupViews() {

        // The button starts disabled because the field starts empty, and it is enabled only after
        // the first valid text change.
        buttonController!!.isEnabled = false

        // The next button is only enabled while the entered text is a valid serial
        viewBinding.serialEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val currentText = s.toString().uppercase(Locale.ROOT)
                if (PasswordStrengthChecker.isValid(currentText))
                    buttonController!!.isEnabled = true
                else
                    buttonController!!.isEnabled = false
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) { }

            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) { }
        })

        viewBinding.infoLabel.visibility = View.GONE

        viewBinding.descriptionLabel.text = getString(R.string.ti_rbrwizIdentifyDeviceSerialnumber_view_description_label)
        viewBinding.serialEditText.hint = "SGTIN"
        // The input layout's counter is capped at 24 characters; validity itself is still decided
        // only by isValid.
        viewBinding.serialInputLayout.counterMaxLength = 24

        viewBinding.buttonBar.nextButton.setOnClickListener { submitSerial() }
        // Back pops this screen off the navigation stack without sending any serial.
        viewBinding.backButton.setOnClickListener { findNavController()?.popBackStack() }
    }

    //endregion
}
