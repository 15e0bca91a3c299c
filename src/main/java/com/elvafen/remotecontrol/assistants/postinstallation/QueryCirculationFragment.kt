/*
 * Shows a yes/no question about circulation on the shared rooms-query layout, stores the answer in
 * the facility view model and then moves on. Both buttons call setIsCirculationAvailable with
 * their boolean and then take the same navigation action. The answer therefore changes only stored
 * state, not the next screen. The layout is inflated and wired in onCreateView before any click
 * can happen.
 */
package com.elvafen.remotecontrol.assistants.postinstallation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.RoomsQueryBinding
import com.elvafen.remotecontrol.utils.FragmentNavigation

class QueryCirculationFragment : Fragment() {

    /**
     * viewModels() without an owner scopes this instance to this fragment, not to the hosting
     * activity.
     */
    private val viewModel by viewModels<FacilityViewModel>()
    private lateinit var viewBinding: RoomsQueryBinding

    //region Public methods

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = RoomsQueryBinding.inflate(inflater, container, false).apply {
            title.text = getString(R.string.ti_postInstallation_circulation_available_title)
            query.text = getString(R.string.ti_postInstallation_circulation_available_query)
            // The shared layout's explanation text is hidden, so only the title, question, image
            // and buttons show.
            queryExplanation.isVisible = false
            queryImage.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_circulation_large
                )
            )

            buttonYes.setOnClickListener { onYesClick(it) }
            buttonNo.setOnClickListener { onNoClick(it) }
        }

        return viewBinding.root
    }

    //endregion

    //region Private methods

    private fun onYesClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        viewModel.setIsCirculationAvailable(true)
        navigateToNext()
    }

    private fun onNoClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        viewModel.setIsCirculationAvailable(false)
        navigateToNext()
    }

    fun navigateToNext() {
        // If findNavControllerOrNull returns null, nothing happens and the screen stays put. The
        // answer has already been stored by then.
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(QueryCirculationFragmentDirections.toNext())
    }

    //endregion
}
