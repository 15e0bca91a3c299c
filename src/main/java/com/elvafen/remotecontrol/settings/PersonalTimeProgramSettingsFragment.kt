/*
 * Shows a facility's saved time-program templates as a list of unique names and lets the user save
 * a new one, or load, overwrite or delete a listed one. When the view is created, the facility
 * from FacilityViewModel is observed, and once it arrives its templates are observed by serial
 * number. Those templates are kept in full in one list and reduced to one entry per name in a
 * second list that backs the RecyclerView. Tapping a name stores it as the selected template and
 * opens a popup whose choices lead to confirmation dialogs that act on that selection.
 */
package com.elvafen.remotecontrol.settings

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.onboarding.WizWebviewActivity
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.TimeProgramTemplate
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.PersonalTimeProgramSettingsBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PersonalTimeProgramSettingsFragment : Fragment(), PopupMenu.OnMenuItemClickListener {

    private lateinit var viewBinding: PersonalTimeProgramSettingsBinding

    private lateinit var timeProgramTemplateTemplateNameAdapter: TimeProgramTemplateNameAdapter
    private val viewModel: FacilityViewModel by viewModels()

    private var selectedTemplate: TimeProgramTemplate? = null
    private var facility: Facility? = null

    /**
     * Holds every row, one per module per template name, while uniqueTemplates holds one row per
     * name for display; both are refilled in place so the adapter keeps a valid reference to
     * uniqueTemplates.
     */
    private val templates = mutableListOf<TimeProgramTemplate>()
    private val uniqueTemplates = mutableListOf<TimeProgramTemplate>()


    /**
     * The selection is stored before the popup opens because the load, overwrite and delete paths
     * all read selectedTemplate later; the fragment itself handles the popup's item clicks.
     */
    private val onTemplateClicked = { template: TimeProgramTemplate, v: View ->
        selectedTemplate = template
        val popup = PopupMenu(requireActivity(), v)
        popup.gravity = Gravity.CENTER_HORIZONTAL
        popup.setOnMenuItemClickListener(this)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.menu_action_timewindow_settings, popup.menu)
        popup.show()
    }


    private fun showSaveTemplateDialog() {
        AlertUtil
            .showNameInputDialog { templateName -> saveTimeProgramTemplates(templateName) }
    }

    private fun showLoadTemplateDialog() {
        AlertUtil.showDialogWithStringButtons(
            title = getString(R.string.ti_timewindowSettings_alert_load_title),
            text =
            getString(R.string.ti_timewindowSettings_alert_load_message),
            buttonMap = mapOf(
                Pair(R.string.ti_shared_alert_yes_button) {
                    // The selected row covers only one module, so the full list is filtered by
                    // name to write every module saved under it; e.g. "Winter" saved for modules 1
                    // and 2 gives two rows and two writeTimeProgram calls with empty callbacks.
                    selectedTemplate?.let { t ->
                        templates.filter { it.name == t.name }.forEach { tmp ->
                            viewModel.writeTimeProgram(
                                FacilityModule(
                                    id = tmp.facilityModuleId,
                                    type = tmp.facilityModuleType,
                                    timeProgram = tmp.timeProgram
                                ),
                                {},
                                {}
                            )
                        }
                    }
                },
                Pair(R.string.ti_shared_alert_no_button) { }
            )
        )
    }

    private fun showOverwriteTemplateDialog() {
        // With no selection, no dialog is shown.
        selectedTemplate?.let { t ->
            AlertUtil.showDialogWithStringButtons(
                title = getString(R.string.ti_timewindowSettings_alert_overwrite_title),
                text =
                getString(R.string.ti_timewindowSettings_alert_overwrite_message),
                buttonMap = mapOf(
                    Pair(R.string.ti_shared_alert_yes_button) {
                        // Overwriting reuses the save path with the existing name, so the modules'
                        // current time programs are stored again under that facility serial and
                        // name.
                        saveTimeProgramTemplates(t.name)
                    },
                    Pair(R.string.ti_shared_alert_no_button) { }
                )
            )

        }
    }

    private fun onFacilityLoaded(facility: Facility?) {
        this.facility = facility
        updateFacilityInfo()
        this.facility?.let { f ->
            viewModel.getTimeProgramTemplates(f.serialNumber).observe(viewLifecycleOwner) { templates ->
                onTemplatesLoaded(templates)
            }
        }
    }

    private fun onTemplatesLoaded(templates: List<TimeProgramTemplate>) {
        this.templates.clear()
        this.templates.addAll(templates)
        // Example: rows [B/m1, A/m1, B/m2] group as B:[m1, m2], A:[m1], keep each group's first
        // row and sort to [A/m1, B/m1].
        this.uniqueTemplates.clear()
        // One entry per template name, sorted by name
        this.uniqueTemplates.addAll(templates.groupBy { it.name }.map { it.value.first() }.sortedBy { it.name })
        // The list contents were replaced in place, so the whole adapter is refreshed rather than
        // individual items.
        timeProgramTemplateTemplateNameAdapter.notifyDataSetChanged()
    }

    private fun showHelp() {
        // The extras pass string keys, not resolved text, to the webview activity.
        val intent = Intent(context, WizWebviewActivity::class.java)
        intent.putExtra(
            "webview_title_ti", "ti_timewindowSettings_help_title_label"
        )
        intent.putExtra(
            "webview_content_ti",
            "ti_timewindowSettings_help_message_text_html"
        )
        startActivity(intent)
    }

    private fun showDeleteTemplateDialog() {
        AlertUtil.showDialogWithStringButtons(
            title = getString(R.string.ti_timewindowSettings_alert_delete_title),
            text =
            getString(R.string.ti_timewindowSettings_alert_delete_message),
            buttonMap = mapOf(
                Pair(R.string.ti_shared_alert_yes_button) {
                    onDeleteSelected.invoke()
                },
                Pair(R.string.ti_shared_alert_no_button) { }
            )
        )
    }

    /**
     * Deletion goes by facility serial and name, so it targets every module row saved under that
     * name, not just the selected row.
     */
    private val onDeleteSelected = {
        selectedTemplate?.let { t -> viewModel.deleteTimeProgramTemplates(t.facilitySerial, t.name) }
    }

    /**
     * Runs in a new IO scope not bound to the fragment's lifecycle and returns its Job. Modules
     * without a time program are skipped; e.g. three modules where one has none give two template
     * rows, and if none have one an empty list is still passed to saveTimeProgramTemplate.
     */
    private fun saveTimeProgramTemplates(templateName: String) = CoroutineScope(Dispatchers.IO).launch {
        val timeProgramTemplates = mutableListOf<TimeProgramTemplate>()
        // Copying the field into a local allows a smart cast; with no facility loaded nothing is
        // saved.
        val facility = facility ?: return@launch

        val modules = viewModel.fetchAllModules()

        modules.forEach { t ->
            val timeProgram = t.timeProgram ?: return@forEach

            timeProgramTemplates.add(
                TimeProgramTemplate(
                    facility.serialNumber,
                    templateName,
                    t.type,
                    t.id,
                    timeProgram
                )
            )
        }

        viewModel.saveTimeProgramTemplate(
            facility.serialNumber,
            templateName,
            timeProgramTemplates
        )
    }

    private fun setupViews() {
        // The adapter is given the uniqueTemplates list itself, and onCreateView calls this before
        // observing the facility, so the adapter exists before onTemplatesLoaded notifies it.
        timeProgramTemplateTemplateNameAdapter = TimeProgramTemplateNameAdapter(
            uniqueTemplates,
            onTemplateClicked
        )
        viewBinding.templatesRecycler.adapter = timeProgramTemplateTemplateNameAdapter
        viewBinding.templatesRecycler.layoutManager = LinearLayoutManager(context)

        viewBinding.addButtonText.setText(StringResources.getStringForTi(R.string.ti_timewindowSettings_view_add_button))

        viewBinding.addButton.setOnClickListener {
            showSaveTemplateDialog()
        }
    }

    private fun updateFacilityInfo() {
        facility?.let { f ->
            viewBinding.facilityName.text = f.name
            viewBinding.facilitySerial.text = f.serialNumber
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears items already in the menu so only the info button remains.
        menu.clear()
        inflater.inflate(R.menu.menu_info_button, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = PersonalTimeProgramSettingsBinding.inflate(inflater)
        setupViews()
        viewModel.facility.observe(viewLifecycleOwner) { f -> onFacilityLoaded(f) }
        return viewBinding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every options item opens the help screen and is reported as handled.
        showHelp()
        return true
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_load -> showLoadTemplateDialog()
            R.id.action_save -> showOverwriteTemplateDialog()
            R.id.action_delete -> showDeleteTemplateDialog()
            else -> {
                // Unknown popup items are reported as not handled.
                return false
            }
        }
        return true
    }
}
