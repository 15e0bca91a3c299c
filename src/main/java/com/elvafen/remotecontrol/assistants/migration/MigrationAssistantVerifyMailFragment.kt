/*
 * Lets the user confirm or change the account e-mail during migration. onResume loads the user off
 * the main thread and fills the input on Main. On verify, text equal to the loaded address
 * navigates straight on. Different text first asks for the current password and then calls
 * changeMailAddress, which continues on success or runs errorHandler on failure.
 */
package com.elvafen.remotecontrol.assistants.migration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.viewmodel.UserViewModel
import com.elvafen.android.mobildialog3.databinding.MigrationAssistantVerifyMailBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MigrationAssistantVerifyMailFragment : MigrationAssistantBaseFragment() {

    private lateinit var viewBinding: MigrationAssistantVerifyMailBinding
    /**
     * Null until the load in onResume finishes. A null email never equals the entered String, so
     * the password dialog appears, but onInputConfirmed then sends no request.
     */
    private var user: User? = null
    private val userViewModel: UserViewModel by viewModels()
    /**
     * The dialog text shows " - " when no user is loaded. "Try again" only closes the dialog,
     * while "keep" continues the assistant anyway.
     */
    private val errorHandler: () -> Unit = {
        AlertUtil.showDialogWithStringButtons(getString(R.string.ti_shared_alert_requestError_title), getString(R.string.ti_migration_write_mail_address_not_successful, user?.email ?: " - " ), mapOf(
            R.string.ti_shared_try_again to {},
            R.string.ti_shared_keep to { continueAssistant() }
        ))
    }

    private fun continueAssistant() {
        // Dispatching to Main keeps navigate on the UI thread whichever thread calls this,
        // including the callbacks passed to changeMailAddress.
        CoroutineScope(Dispatchers.Main).launch {
            findNavControllerOrNull()?.navigate(MigrationAssistantVerifyMailFragmentDirections.toNextStep())
        }
    }

    private fun onVerifyClick(view: View) {
        val loggedInUserMail = user?.email
        val enteredMail = viewBinding.emailInput.text.toString()
        // If the input still holds the loaded address, no request is made. If the text was edited,
        // the current password is needed before the change.
        if(loggedInUserMail != enteredMail) {
            AlertUtil.showPasswordEmptyDialog(object : AlertUtil.InputCallback {

                override fun onInputConfirmed(currentPassword: String) {
                    user?.let { user ->
                        userViewModel.changeMailAddress(viewBinding.emailInput.text.toString(), currentPassword,
                            { continueAssistant() }, errorHandler)
                    }
                }
            })
        } else {
            continueAssistant()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = MigrationAssistantVerifyMailBinding.inflate(inflater, container, false)
        viewBinding.verifyButton.setOnClickListener { view -> onVerifyClick(view) }
        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()

        // Loading runs on IO, and each view access is wrapped in withContext(Main).
        CoroutineScope(Dispatchers.IO).launch {
            user = userViewModel.loadUser()
            user?.let { user ->
                withContext(Dispatchers.Main) {
                    viewBinding.emailInput.setText(user.email)
                    // The field is enabled only after a user arrives; if loadUser returns null it
                    // keeps its earlier state.
                    viewBinding.emailInput.isEnabled = true
                }
            }
        }
    }
}
