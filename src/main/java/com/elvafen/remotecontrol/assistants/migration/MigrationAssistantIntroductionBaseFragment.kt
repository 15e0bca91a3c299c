package com.elvafen.remotecontrol.assistants.migration

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.viewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.MigrationIntroductionBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Base screen for migration introduction. Use step 1 and step 2.
 */
internal abstract class MigrationAssistantIntroductionBaseFragment : MigrationAssistantBaseFragment() {

    /**
     * Introduction View Binding instance
     */
    private lateinit var viewBinding: MigrationIntroductionBinding

    /**
     * Access to the MigrationAssistantViewModel instance.
     */
    private val migrationViewModel: MigrationAssistantViewModel by viewModels()

    /**
     * Access to the FacilityViewModel instance.
     */
    private val facilityViewModel: FacilityViewModel by viewModels()

    /**
     * Registers creation of View Binding for the Migration Introduction Screen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The lateinit binding is assigned here, so the postpone callbacks,
        // which read it, work only after this method has run.
        viewBinding = MigrationIntroductionBinding.inflate(inflater, container, false)
        // apply returns the binding itself, so its root can be returned once all texts, the image
        // and the listeners are set.
        return viewBinding.apply {

            // Set title
            labelMigrationTitleText.text = getString(getLabelRes())

            // Set description
            labelMigrationDescriptionText.text = getString(getDescriptionRes())

            // Set image
            labelMigrationImage.setImageResource(getImageRes())

            // Set step
            notesLabel.setStep(getStepNumber())

            // Set click listener for the continue button
            btnNext.setOnClickListener(::onContinueClicked)

            // Set click listener for the postpone button
            btnPostponeMigration.setOnClickListener(::onPostponeClicked)

        }.root
    }

    /**
     * Action executed on click of [btnNext] by subclasses.
     */
    abstract fun onNextClicked()

    /**
     * Accesses the step number to bind to the steps text view of this fragment's layout.
     */
    abstract fun getStepNumber(): Int

    /**
     * Accesses the label string resource to display for the current step number of this fragment's layout.
     */
    @StringRes
    abstract fun getLabelRes(): Int

    /**
     * Accesses the description string resource to display for the current step number of this fragment's layout.
     */
    @StringRes
    abstract fun getDescriptionRes(): Int

    /**
     * Accesses the image drawable resource to display for the current step number of this fragment's layout.
     */
    @DrawableRes
    abstract fun getImageRes(): Int

    /**
     * Action invoked on click of [btnNext] for the current introduction fragment instance.
     */
    private fun onContinueClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // The clicked View is ignored, and each step subclass decides where navigation goes.
        onNextClicked()
    }

    /**
     * Action invoked on click of [btnPostponeMigration].
     */
    private fun onPostponeClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // Disable button, so only one tap is allowed
        viewBinding.btnPostponeMigration.isEnabled = false

        // Postpone the migration via the ViewModel
        migrationViewModel.postponeMigration(onPostponeSuccess, onPostponeError)
    }

    /**
     * Called when postponing the migration succeeded.
     */
    private val onPostponeSuccess: () -> Job = {

        // use the main dispatcher
        CoroutineScope(Dispatchers.Main).launch {

            // Re-enable button
            viewBinding.btnPostponeMigration.isEnabled = true

            // The loaded MigrationStatus is ignored, so the main navigation opens whatever status
            // comes back. Launching on Dispatchers.Main keeps startActivity on the main thread,
            // whichever thread invokes this callback.
            val successSecondWrapper: (MigrationStatus) -> Job = {

                // use the main dispatcher
                CoroutineScope(Dispatchers.Main).launch {

                    // Because of the safe call, the Intent is not built at all when the fragment
                    // no longer has an activity, and the navigation is dropped without notice.
                    activity?.startActivity(
                        Intent(activity, MainNavigationActivity::class.java)
                    )
                }
            }

            // Reload the migration status, then open the main navigation
            facilityViewModel.loadMigrationStatus(successSecondWrapper)
        }
    }

    /**
     * Called when postponing the migration failed.
     */
    private val onPostponeError: () -> Job = {

        // use the main dispatcher
        CoroutineScope(Dispatchers.Main).launch {

            // Re-enable button
            viewBinding.btnPostponeMigration.isEnabled = true

            // Display error message via system toast
            activity?.also { activity ->
                Toast.makeText(activity, "postpone migration failed", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
