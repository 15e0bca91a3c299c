/*
 * Asks whether domestic hot water is available, using the shared rooms-query layout. The answer is
 * stored through setIsDhwAvailable on this fragment's facility view model. Unlike the circulation
 * question, yes and no navigate through different actions, so the answer also picks the next
 * screen.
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

class QueryDhwFragment : Fragment() {

    private val viewModel by viewModels<FacilityViewModel>()
    private lateinit var viewBinding: RoomsQueryBinding

    //region Public methods

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = RoomsQueryBinding.inflate(inflater, container, false).apply {
            title.text = getString(R.string.ti_postInstallation_dhw_available_title)
            query.text = getString(R.string.ti_postInstallation_dhw_available_query)
            // The explanation text of the shared layout is hidden for this question.
            queryExplanation.isVisible = false
            // Shows the same circulation drawable that the circulation question uses.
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
        // The value is stored before navigating. If no nav controller is found, the navigate call
        // is skipped and the screen stays.
        viewModel.setIsDhwAvailable(true)
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(QueryDhwFragmentDirections.yes())
    }

    private fun onNoClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        // The no branch follows its own action, so the two answers can lead to different screens.
        viewModel.setIsDhwAvailable(false)
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(QueryDhwFragmentDirections.no())
    }

    //endregion
}
