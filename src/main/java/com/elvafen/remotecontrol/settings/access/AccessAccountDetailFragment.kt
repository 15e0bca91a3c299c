/*
 * Shows one user's access details, taken from the navigation arguments, and lets that user be
 * removed after a confirmation dialog. When the arguments mark the user as the last one,
 * confirming deletes the whole facility; otherwise it removes only that user. Both paths show a
 * rotating loading indicator on the remove button, then pass two callbacks to a view model. The
 * callbacks switch to the main dispatcher to stop the indicator or pop the back stack, and
 * facility deletion refreshes the facilities before popping.
 */
package com.elvafen.remotecontrol.settings.access

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.remotecontrol.viewmodel.AccessViewModel
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.FragmentAccessAccountDetailBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AccessAccountDetailFragment : Fragment() {

    /**
     * Both view models are scoped to this fragment through viewModels().
     */
    private val accessViewModel: AccessViewModel by viewModels()
    private val facilityViewModel: FacilityViewModel by viewModels()
    private lateinit var viewBinding: FragmentAccessAccountDetailBinding
    private lateinit var rotationAnimation: Animation

    private val args: AccessAccountDetailFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before any listener or callback touches it; it is lateinit, so
        // using a callback before onCreateView runs would throw.
        viewBinding = FragmentAccessAccountDetailBinding.inflate(inflater, container, false)
        viewBinding.user = args.user
        viewBinding.removeButton.root.setOnClickListener {
            onRemoveClicked()
        }
        // The animation is loaded once here and reused by both delete paths.
        rotationAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_infinite_rotation_counterclock_fadein)

        return viewBinding.root
    }

    private fun onDeleteFacilitySuccess() {
        // refreshAll is called before popBackStack in the same main-thread coroutine; if no nav
        // controller is found, the pop is skipped.
        CoroutineScope(Dispatchers.Main).launch {
            facilityViewModel.refreshAll()
            findNavControllerOrNull()?.popBackStack()
        }
    }

    private fun onClickRemove() {
        // Removing the last user deletes the whole facility
        if (args.isLastUser) {
            // The cancel button maps to an empty lambda, so choosing it just closes the dialog.
            AlertUtil.showDialogWithStringButtons(getString(R.string.ti_access_alert_removeLastUser_title),
                    getString(R.string.ti_access_alert_removeLastUser_message),
                    mapOf(R.string.ti_shared_alert_ok_button to { deleteFacility() }, R.string.ti_shared_alert_cancel_button to {}))
        } else {
            AlertUtil.showDialogWithStringButtons(getString(R.string.ti_access_alert_removeUser_title),
                    getString(R.string.ti_access_alert_removeUser_message),
                    mapOf(R.string.ti_shared_alert_ok_button to { deleteUser() }, R.string.ti_shared_alert_cancel_button to {}))
        }
    }

    private fun onRemoveClicked() {
        onClickRemove()
    }

    /**
     * Launching on the main dispatcher keeps these view changes on the main thread, whatever
     * thread invokes the callback.
     */
    private val stopAnimationCallback: (() -> Unit) = {
        CoroutineScope(Dispatchers.Main).launch {
            viewBinding.removeButton.loadingIndicator.clearAnimation()
            viewBinding.removeButton.loadingIndicator.visibility = View.GONE
        }
    }

    private val popBackStackCallback: (() -> Unit) = {
        CoroutineScope(Dispatchers.Main).launch {
            findNavControllerOrNull()?.popBackStack()
        }
    }

    private fun deleteFacility() {
        // The indicator is made visible before it is animated, and stopAnimationCallback reverses
        // both steps.
        viewBinding.removeButton.loadingIndicator.visibility = View.VISIBLE
        viewBinding.removeButton.loadingIndicator.startAnimation(rotationAnimation)
        facilityViewModel.deleteFacility({ onDeleteFacilitySuccess() }, stopAnimationCallback)
    }

    private fun deleteUser() {
        viewBinding.removeButton.loadingIndicator.visibility = View.VISIBLE
        viewBinding.removeButton.loadingIndicator.startAnimation(rotationAnimation)
        // Only the id of the user from the arguments is passed, and success pops back without
        // refreshing the facilities.
        accessViewModel.removeUser(args.user.id, popBackStackCallback, stopAnimationCallback)
    }
}
