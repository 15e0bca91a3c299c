package com.elvafen.remotecontrol.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.viewmodel.UserViewModel
import com.elvafen.android.mobildialog3.databinding.NotificationSettingsBinding

class NotificationSettingsFragment : Fragment() {
    /** The view binding containing the view of this fragment. */
    private lateinit var viewBinding: NotificationSettingsBinding

    private val userViewModel: UserViewModel by viewModels()

    private var user: User? = null

    private fun enableNotificationSwitch() {
        // enable switch
        viewBinding.notificationSwitch.isEnabled = true
    }

    /** Function deals with the updating of the UI depending on the notification state. */
    private fun updateSwitchState(user: User?) {
        // Keeps the last observed user so onPushSwitchChanged can compare the switch against the
        // known value.
        this.user = user

        val value = user?.sendPushNotifications
        // A null user or null flag leaves the switch as it is. The switch is enabled only after a
        // non-null value arrives.
        if (value != null) {
            if (value) {
                // ensure, that checked state of the switch is set properly
                if (!viewBinding.notificationSwitch.isChecked) {
                    viewBinding.notificationSwitch.isChecked = true
                }
            } else {
                if (viewBinding.notificationSwitch.isChecked) {
                    viewBinding.notificationSwitch.isChecked = false
                }
            }

            enableNotificationSwitch()
        }
    }

    /**
     * Callback which handles click on notification switch in settings.
     */
    private fun onPushSwitchChanged(button: CompoundButton, isChecked: Boolean) {
        // Forwards only when no user is known yet or the switch differs from the user's value.
        // When updateSwitchState sets the switch to match the user, this check stops that change
        // from being sent back to the view model.
        if (user == null || user?.sendPushNotifications!=isChecked) {
            userViewModel.setPushNotificationsEnabled(isChecked)
        }
    }


    /**
     * Callback which handles click on test notification button in settings.
     */
    private fun showTestPushDialog(view: View) {
        val title = this.getString(R.string.ti_test_push_button_name)
        val message =  this.getString(R.string.ti_test_push_confirmation_message)
        // Only the yes action sends a test push. The no action does nothing.
        val actions = mapOf<Int, () -> Unit>(
            R.string.ti_shared_alert_no_button to {},
            R.string.ti_shared_alert_yes_button to {sendTestPushNotification()},
        )

        AlertUtil.showDialogWithStringButtons(title, message, actions)
    }

    /** Starts the test push notification process. */
    private fun sendTestPushNotification() {
        userViewModel.requestSendTestPushNotification()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = NotificationSettingsBinding.inflate(inflater)

        // Tied to the view lifecycle so updates stop once the binding's view is destroyed.
        userViewModel.getUser().observe(this.viewLifecycleOwner) { usermodel ->
            updateSwitchState(usermodel)
        }

        // attach listener for clicks on notification switch
        viewBinding.notificationSwitch.setOnCheckedChangeListener { button, checked ->
            onPushSwitchChanged(button, checked)
        }

        // attach listener for push notification test
        viewBinding.testPushNotificationButton.setOnClickListener { view ->
            showTestPushDialog(view)
        }

        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()
        userViewModel.requestUpdateOfUserData()
    }
}
