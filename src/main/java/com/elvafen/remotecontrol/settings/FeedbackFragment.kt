/*
 * Collects a star rating, summary, description and chosen facility into one Feedback object and
 * sends it through FacilityViewModel. onCreateView sets up the rating widget, loads facilities off
 * the main thread into a spinner, fills in the app version and language, and marks its single menu
 * item CHANGED from the start. Pressing the send item runs saveAction, which copies the text
 * fields into feedback, validates it, appends the Android version and sends it. The item stays
 * SYNCHRONIZING until the success handler sets it UNCHANGED, shows a dialog and pops the back
 * stack.
 */
package com.elvafen.remotecontrol.settings

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.help.feedback.AppInfo
import com.elvafen.android.mobildialog3.model.help.feedback.Feedback
import com.elvafen.android.mobildialog3.model.help.feedback.LanguageCode
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.controls.shared.DirtyState
import com.elvafen.remotecontrol.controls.shared.DirtyStateListener
import com.elvafen.remotecontrol.controls.shared.SaveChangesFragment
import com.elvafen.remotecontrol.controls.dashboard.FacilitySpinnerAdapter
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.FragmentFeedbackBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedbackFragment : SaveChangesFragment(), AlertUtil.StarRatingListener {

    companion object {
        private val TAG: String = FeedbackFragment::class.java.canonicalName
    }

    private lateinit var viewBinding: FragmentFeedbackBinding
    private val facilityViewModel by viewModels<FacilityViewModel>()
    private var facilityAdapter: FacilitySpinnerAdapter? = null

    private val navArgs by navArgs<FeedbackFragmentArgs>()
    private val feedback = Feedback()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentFeedbackBinding.inflate(inflater, container, false)

        setupStarRating()
        setupFacilitySpinner()
        initFeedbackInfo()
        // Index 0 is the only item, as itemCount returns 1, and it is marked CHANGED before the
        // user has typed anything.
        setItemState(0, DirtyState.CHANGED)
        return viewBinding.root
    }

    // region Save Changes Menu

    override val menuResId: Int
        get() = R.menu.menu_send_button

    override val itemCount: Int
        get() = 1

    override val saveAction = object : DirtyStateListener {
        override fun onSave() {
            // Fields are read again here so that validation sees the current text, not the text
            // copied at the last spinner selection.
            readFormFields()

            val validationErrors = feedback.validateFeedbackForm()

            // On any error nothing is sent, and the dialog message covers only the missing-summary
            // case. Any other error gives an empty message.
            if (validationErrors.isNotEmpty()) {
                AlertUtil.showDialog(
                    context,
                    getString(R.string.ti_shared_alert_noTextContent_title),
                    buildEmptySummaryWarning(validationErrors),
                    getString(R.string.ti_shared_alert_ok_button)
                )
                return
            }
            // This runs only after validation passes. readFormFields has just overwritten the
            // description, so a repeated send does not stack the info block twice.
            appendAdditionalInfo()
            triggerFeedbackCall()
        }
    }

    // endregion
    // region Star Rating

    override fun onRatingChanged(rating: Int) {
        feedback.rating = rating
    }

    // endregion

    private fun appendAdditionalInfo() {
        // For example, "Crashes" becomes "Crashes", a blank line, a plus-sign separator, a blank
        // line, "Additional information:", and then the Android version line.
        feedback.description = feedback.description + "\n\n++++++++++\n\nAdditional information:\n"
        feedback.description = feedback.description + "Android version: " + Build.VERSION.RELEASE
    }

    private fun buildEmptySummaryWarning(validationErrors: List<Enum<*>>): String {
        // trimIndent drops the blank first and last lines and the common indent, which leaves the
        // message followed by a single newline.
        return if (validationErrors.contains(Feedback.FeedbackFormErrors.FeedbackFormErrorEnterSummary)) {
            """
                ${resources.getString(R.string.ti_feedback_alert_noSummery_message)}
                
                """.trimIndent()
        } else {
            ""
        }
    }

    private fun initFeedbackInfo() {
        val appInfo = AppInfo()
        setLanguageFromLocale(appInfo)
        appInfo.version = StringResources.getAppVersion()
        feedback.appInfo = appInfo
        feedback.requestType = Feedback.REQUEST_TYPE_TBD
    }

    private fun selectFacility(facility: Facility) {
        feedback.selectedFacilitySerialNumber = facility.serialNumber
        // The !! holds because selectFacility is only called after facilityAdapter is assigned in
        // the spinner setup.
        val deviceAdapterPosition = facilityAdapter!!.getPosition(facility)
        viewBinding.facilitySpinner.setSelection(deviceAdapterPosition)
    }

    private fun setLanguageFromLocale(appInfo: AppInfo) {
        val languageCode = Locale.getDefault().language
        // valueOf throws when the locale's language has no matching LanguageCode constant name,
        // and then en is used instead.
        try {
            appInfo.languageCode = LanguageCode.valueOf(languageCode)
        } catch (e: Exception) {
            Log.w(TAG, "default app language code not found in available languages", e)
            appInfo.languageCode = LanguageCode.en
        }
    }

    private fun setupFacilitySpinner() {
        // This IO scope is not tied to the fragment's lifecycle, so the main-thread block checks
        // isAdded before touching any views.
        CoroutineScope(Dispatchers.IO).launch {
            val facilities = facilityViewModel.fetchFacilities()

            // With exactly one facility, its serial is set directly and the spinner stays hidden.
            // With zero facilities, the else branch still shows an empty spinner.
            if (facilities.size == 1) {
                // No spinner visible when only have one facility
                feedback.selectedFacilitySerialNumber = facilities[0].serialNumber
            } else {
                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    facilityAdapter = FacilitySpinnerAdapter(requireContext(), R.layout.layout_facility_spinner, facilities)
                    viewBinding.facilitySpinner.adapter = facilityAdapter
                    viewBinding.facilitySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                            // position indexes the same list that was given to the adapter.
                            // readFormFields then copies the current text into feedback.
                            selectFacility(facilities[position])
                            readFormFields()
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }

                    // If no facility is flagged as selected, no serial is set here, and one is set
                    // only when onItemSelected fires.
                    val selectedFacility = facilities.firstOrNull { it.isSelected }
                    if (selectedFacility != null) {
                        selectFacility(selectedFacility)
                    }
                    viewBinding.facilitySpinner.visibility = View.VISIBLE
                    viewBinding.facilityTitle.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setupStarRating() {
        // A rating of -1 or lower means none was passed in, so the widget is hidden and
        // feedback.rating is left as it was.
        val isRatingAvailable = navArgs.rating > -1

        ViewUtils.setVisible(isRatingAvailable, viewBinding.starRating.root)

        if (navArgs.rating > -1) {
            AlertUtil.setupStarRating(viewBinding.starRating, this, navArgs.rating)
            feedback.rating = navArgs.rating
        }
    }

    private fun triggerFeedbackCall() {
        // The UI work is posted to a Main scope so that the keyboard and dialog calls run on the
        // main thread, whichever thread sendFeedback calls this from.
        val successHandler: () -> Unit = {
            setItemState(0, DirtyState.UNCHANGED)
            CoroutineScope(Dispatchers.Main).launch {
                ViewUtils.hideKeyboard(activity)

                val alertTitle = getString(R.string.ti_feedback_alert_requestSentSuccess_title)
                val alertMessage = getString(R.string.ti_feedback_alert_requestSentSuccess_message)

                AlertUtil.showDialogWithOkButton(alertTitle, alertMessage) {
                    findNavControllerOrNull()?.popBackStack()
                }
            }
        }
        facilityViewModel.sendFeedback(feedback, successHandler)
        // Only the success handler moves the item back to UNCHANGED, so it stays SYNCHRONIZING if
        // the send never succeeds.
        setItemState(0, DirtyState.SYNCHRONIZING)
    }

    /**
     * Called on send and on every spinner selection, and it always replaces both fields in
     * feedback.
     */
    private fun readFormFields() {
        feedback.summary = viewBinding.summaryInputLayout.editText!!.text.toString()
        feedback.description = viewBinding.descriptionInputLayout.editText?.text.toString()
    }
}
