/*
 * Shows step 3 of the assistant as a yes/no question about staying at home. It reuses the shared
 * yes/no layout with the extra info hidden. Either answer is written into the
 * TimeProgramAssistantData received as an argument. That same object is then passed on, and the
 * answer selects which navigation action is taken.
 */
package com.elvafen.remotecontrol.assistants.tpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.databinding.TpaYesNoQuestionBinding
import com.elvafen.remotecontrol.utils.FragmentNavigation.findNavController

class TpaStayAtHomeFragment : Fragment() {

    private lateinit var viewBinding: TpaYesNoQuestionBinding

    private val args: TpaStayAtHomeFragmentArgs by navArgs()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        viewBinding = TpaYesNoQuestionBinding.inflate(inflater, container, false)
        // The shared yes/no layout has an additional info area that this question does not use.
        viewBinding.additionalInfo.visibility = View.GONE

        viewBinding.stepIndicator.step = 3
        viewBinding.txtQuestion.text = getString(R.string.ti_timeProgramAssistant_stayAtHome_question)
        viewBinding.imgQuestion.setImageResource(R.drawable.ic_qm_one_day_at_home_zone_green)

        viewBinding.btnYes.setOnClickListener {
            // The answer is set on the argument object before navigating, so the next destination
            // receives it inside the same data instance.
            args.data.isStayAtHome = true
            findNavController(this)?.navigate(TpaStayAtHomeFragmentDirections.actionYes(args.data))
        }

        viewBinding.btnNo.setOnClickListener {
            args.data.isStayAtHome = false
            findNavController(this)?.navigate(TpaStayAtHomeFragmentDirections.actionNo(args.data))
        }

        return viewBinding.root
    }
}
