/*
 * Shows the onboarding step where the user picks a country and gives consent before the setup
 * wizard goes on. onCreateView inflates the binding and calls setupViews, which wires the
 * listeners, fills the HTML labels, builds the country spinner and starts loading the countries.
 * The loaded codes are filtered against a fixed list and placed after a placeholder entry, and the
 * device locale's country is preselected. Choosing a country writes its code into the navigation
 * configuration and shows the consent switches that country needs. The accept button either
 * retries a failed load or checks consent and navigates forward with the updated configuration.
 */
package com.elvafen.android.mobildialog3.ui.onboarding

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.model.app.Country
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.utils.CountryRules
import com.elvafen.android.mobildialog3.databinding.FragmentTermsConditionsBinding
import com.elvafen.android.mobildialog3.utils.MessageHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.elvafen.remotecontrol.utils.FragmentNavigation
import androidx.core.text.HtmlCompat
import java.util.Locale

class TermsConditionsFragment : Fragment() {

    private lateinit var viewBinding: FragmentTermsConditionsBinding
    private lateinit var countryListAdapter: CountryListAdapter

    // Set when loading the countries failed, so that the accept button retries the loading
    private var retryPending = false

    /**
     * Supplies loadAvailableCountries, whose two callbacks are the only places that end a load
     * started by loadCountries.
     */
    private val facilityViewModel by viewModels<FacilityViewModel>()

    /**
     * Lowercase codes allowed in the spinner, whatever the view model returns; loadCountries drops
     * any code that is not listed here.
     */
    private val countryCodes = arrayOf("at", "be", "ch", "cz", "dk", "de", "ee", "es", "fi", "fr", "gb", "gr", "hr", "hu", "it", "li", "lt", "lu", "lv", "nl", "no", "pl", "pt", "ro", "ru", "se", "si", "sk", "tr", "ua")

    // Countries shown in the spinner
    private val countries = mutableListOf<Country>()

    /**
     * The configuration in these arguments is changed in place (country code, marketing choice)
     * and then passed to the next destination.
     */
    private val navArgs: TermsConditionsFragmentArgs by navArgs()

    private fun setupCountrySpinner() {
        val context = requireContext()
        // Built over the `countries` list itself, which updateCountryList later changes in place
        // rather than replacing.
        countryListAdapter = CountryListAdapter(
            context,
            android.R.layout.simple_spinner_item,
            countries,
            true
        )

        viewBinding.countrySpinner.adapter = countryListAdapter
        countryListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        viewBinding.countrySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // The placeholder hides every consent control and clears the stored country code,
                // so openWebView's non-null assertion is reached only from links shown after a
                // real country was picked.
                if (pos == 0) {
                    // Select Country placeholder
                    viewBinding.termsSwitch.visibility = View.GONE
                    viewBinding.termsLink.visibility = View.GONE
                    viewBinding.marketingSwitch.visibility = View.GONE
                    viewBinding.marketingText.visibility = View.GONE
                    viewBinding.dataPrivacySwitch.visibility = View.GONE
                    viewBinding.dataPrivacyLink.visibility = View.GONE
                    viewBinding.combinedTermsLink.visibility = View.GONE
                    viewBinding.combinedDataPrivacyLink.visibility = View.GONE
                    viewBinding.combinedSwitch.visibility = View.GONE
                    navArgs.configuration.countryCode = null
                    viewBinding.consentLayout.visibility = View.GONE
                } else {
                    // pos maps directly into `countries`, because the adapter shows that list with
                    // the placeholder at index 0.
                    val country = countries[pos]
                    navArgs.configuration.countryCode = country.code.lowercase()
                    // Flag indices used below: 0 for the separate terms controls, 1 for the
                    // separate data privacy controls, 2 for marketing, 3 for the combined
                    // controls.
                    val visibilityFlags = visibilityFlagsFor(navArgs.configuration.countryCode)
                    // When a facility is added to an existing account, only the terms controls are
                    // shown, and privacy consent is counted as already given elsewhere in this
                    // class.
                    if (!navArgs.configuration.isAddFacilityToExistingAccount) {
                        viewBinding.termsSwitch.visibility = visibilityFlags[0]
                        viewBinding.termsLink.visibility = visibilityFlags[0]
                        viewBinding.marketingSwitch.visibility = visibilityFlags[2]
                        viewBinding.marketingText.visibility = visibilityFlags[2]
                        viewBinding.dataPrivacySwitch.visibility = visibilityFlags[1]
                        viewBinding.dataPrivacyLink.visibility = visibilityFlags[1]
                        viewBinding.combinedTermsLink.visibility = visibilityFlags[3]
                        viewBinding.combinedDataPrivacyLink.visibility = visibilityFlags[3]
                        viewBinding.combinedSwitch.visibility = visibilityFlags[3]

                        // The default list holds uppercase codes, so the lowercase code is
                        // uppercased before the lookup.
                        if (CountryRules.marketingCheckedAsDefaultCountries().toList()
                                .contains(country.code.uppercase())
                        ) {
                            // Posted so that it runs after the switch resets at the end of this
                            // method; set directly, the reset below would clear it again at once.
                            viewBinding.marketingSwitch.post {
                                viewBinding.marketingSwitch.isChecked = true
                            }
                        }
                    } else {
                        viewBinding.termsSwitch.visibility = View.VISIBLE
                        viewBinding.termsLink.visibility = View.VISIBLE
                    }
                    viewBinding.consentLayout.visibility = View.VISIBLE
                }
                // Any new selection, the placeholder included, clears all four switches, so
                // consent has to be given again after a country change.
                viewBinding.termsSwitch.isChecked = false
                viewBinding.marketingSwitch.isChecked = false
                viewBinding.dataPrivacySwitch.isChecked = false
                viewBinding.combinedSwitch.isChecked = false
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

    }

    private fun onAcceptClicked(view: View) {
        onAcceptPressed()
    }

    private fun onTermsSwitchChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // Terms on activates accept only if privacy is also on, or privacy is not needed; e.g.
        // terms on, privacy off, new account gives inactive.
        val active = if (isChecked) {
            viewBinding.dataPrivacySwitch.isChecked || navArgs.configuration.isAddFacilityToExistingAccount
        } else {
            false
        }
        viewBinding.acceptButton.setActive(active)
    }

    private fun onDataPrivacySwitchChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // Mirrors onTermsSwitchChanged: accept is active only while both separate switches are
        // checked.
        val active = if (isChecked) {
            viewBinding.termsSwitch.isChecked
        } else {
            false
        }
        viewBinding.acceptButton.setActive(active)
    }

    /**
     * Used as the combined switch's listener, so the accept state simply follows whether that
     * switch is checked.
     */
    private fun onMarketingSwitchChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        viewBinding.acceptButton.setActive(isChecked)
    }

    private fun onTermsLinkClicked(view: View) {
        // Index 0 opens the terms page in openWebView.
        openWebView(0)
    }

    private fun onDataPrivacyLinkClicked(view: View) {
        // Index 2 opens the data privacy page in openWebView.
        openWebView(2)
    }

    private fun onTermsHeaderClicked(view: View) {
        openWebView(0)
    }

    private fun onDataPrivacyHeaderClicked(view: View) {
        openWebView(2)
    }

    private fun updateCountryList(countryList: List<Country>) {
        // The device locale's country is used only to choose the first spinner selection.
        val current = Locale.getDefault()
        countries.clear()
        // Reinserted on each load, so the placeholder stays at index 0 even when the list is
        // refilled after a retry.
        countries.add(Country("placeholder"))
        countries.addAll(countryList)

        // Search for the default location
        val country = Country(current.country.lowercase())
        val pos = countryListAdapter.getPosition(country)

        // Changing the selection goes through onItemSelected, which sets the country code and the
        // visible switches for the preselected country.
        viewBinding.countrySpinner.setSelection(pos)
        countryListAdapter.notifyDataSetChanged()
    }

    private fun visibilityFlagsFor(
        countryCode: String?
    ): IntArray {
        // Matches lowercase codes against one of three flag sets from CountryRules; a null code or
        // any code not listed falls to the default set.
        val visibilityFlags = when (countryCode) {
            "at" -> CountryRules.standardCountryTCVisibilityFlags()
            "be" -> CountryRules.standardCountryTCVisibilityFlags()
            "ch" -> CountryRules.specialCountryTcVisibilityFlags()
            "cn" -> CountryRules.specialCountryTcVisibilityFlags()
            "cz" -> CountryRules.specialCountryTcVisibilityFlags()
            "de" -> CountryRules.standardCountryTCVisibilityFlags()
            "dk" -> CountryRules.standardCountryTCVisibilityFlags()
            "ee" -> CountryRules.standardCountryTCVisibilityFlags()
            "es" -> CountryRules.standardCountryTCVisibilityFlags()
            "fi" -> CountryRules.standardCountryTCVisibilityFlags()
            "fr" -> CountryRules.standardCountryTCVisibilityFlags()
            "gb" -> CountryRules.standardCountryTCVisibilityFlags()
            "gr" -> CountryRules.standardCountryTCVisibilityFlags()
            "hr" -> CountryRules.standardCountryTCVisibilityFlags()
            "hu" -> CountryRules.standardCountryTCVisibilityFlags()
            "it" -> CountryRules.standardCountryTCVisibilityFlags()
            "li" -> CountryRules.standardCountryTCVisibilityFlags()
            "lt" -> CountryRules.standardCountryTCVisibilityFlags()
            "lu" -> CountryRules.standardCountryTCVisibilityFlags()
            "lv" -> CountryRules.standardCountryTCVisibilityFlags()
            "nl" -> CountryRules.standardCountryTCVisibilityFlags()
            "no" -> CountryRules.standardCountryTCVisibilityFlags()
            "pl" -> CountryRules.standardCountryTCVisibilityFlags()
            "pt" -> CountryRules.specialCountryTcVisibilityFlags()
            "ro" -> CountryRules.specialCountryTcVisibilityFlags()
            "rs" -> CountryRules.specialCountryTcVisibilityFlags()
            "ru" -> CountryRules.specialCountryTcVisibilityFlags()
            "se" -> CountryRules.specialCountryTcVisibilityFlags()
            "si" -> CountryRules.specialCountryTcVisibilityFlags()
            "sk" -> CountryRules.specialCountryTcVisibilityFlags()
            "tr" -> CountryRules.specialCountryTcVisibilityFlags()
            "ua" -> CountryRules.standardCountryTCVisibilityFlags()
            "uk" -> CountryRules.standardCountryTCVisibilityFlags()
            else -> CountryRules.defaultCountryTCVisibilityFlags()
        }
        return visibilityFlags
    }

    private fun loadCountries() {
        // Kept disabled while the request runs, so accept cannot be pressed during a load; both
        // callbacks enable it again.
        viewBinding.acceptButton.isEnabled = false

        facilityViewModel.loadAvailableCountries(
            availableCountriesUpdateHandler = { availableCodes ->
                CoroutineScope(context = Dispatchers.Main).launch {
                    viewBinding.acceptButton.isEnabled = true
                    // E.g. ["DE", "US"] becomes ["de"], then [Country("de")], because "us" is not
                    // in countryCodes; a null result leads to a list with only the placeholder.
                    val wizardCountries: List<Country>? = availableCodes?.map { code ->
                        code.lowercase()
                    }?.filter { code ->
                        code in countryCodes
                    }?.map { code ->
                        Country(code)
                    }

                    updateCountryList(wizardCountries ?: emptyList())
                }
            },
            onError = { errorResponse ->
                CoroutineScope(context = Dispatchers.Main).launch {
                    viewBinding.acceptButton.isEnabled = true
                    // Turns the accept button into a retry button; onAcceptPressed checks this
                    // flag first.
                    retryPending = true
                    viewBinding.acceptButton.text =
                        getString(R.string.ti_rbrwizError_view_retry_button)
                    viewBinding.acceptButton.setActive(true)
                }
            }
        )
    }

    private fun onAcceptPressed() {
        // A pending retry takes priority: it restores the accept label, makes the button inactive,
        // starts a new load and skips the consent check.
        if (retryPending) {
            retryPending = false
            viewBinding.acceptButton.text =
                getString(R.string.ti_setupwizTermsCond_view_accept_button)
            viewBinding.acceptButton.setActive(false)
            loadCountries()
            return
        }

        // The combined switch counts as both terms and privacy consent.
        val isTermsAccepted = viewBinding.termsSwitch.isChecked || viewBinding.combinedSwitch.isChecked
        // Privacy also counts as given when a facility is added to an existing account, matching
        // the controls that onItemSelected shows in that case.
        val isPrivacyAccepted =
            viewBinding.dataPrivacySwitch.isChecked || viewBinding.combinedSwitch.isChecked || navArgs.configuration.isAddFacilityToExistingAccount

        if (isTermsAccepted && isPrivacyAccepted) {
            // The marketing choice is stored only once consent passes, just before the
            // configuration is handed to the next destination.
            navArgs.configuration.receiveMarketingInformation = viewBinding.marketingSwitch.isChecked
            // If no nav controller is found, the call is skipped and the user stays on this
            // screen.
            FragmentNavigation.findNavControllerOrNull(this)?.navigate(
                TermsConditionsFragmentDirections.openLid(navArgs.configuration)
            )

        } else {
            // Missing consent shows an alert and leaves the switches and configuration unchanged.
            MessageHelper.showMessage(
                activity,
                resources.getString(R.string.ti_setupwizTermsCond_alert_tcMissing_title),
                resources.getString(R.string.ti_setupwizTermsCond_alert_tcMissing_message),
                -1,
                R.string.ti_shared_alert_ok_button
            )
        }

    }

    /**
     * Only index 2 selects the data privacy page; 0 and any other value open terms and conditions.
     */
    private fun openWebView(url_index: Int) {
        val url: String
        val headerTitleId: String

        when (url_index) {
            0 -> {
                // Resource names, not texts, are passed; the country code is added as a suffix,
                // e.g. "at" gives "..._text_html_at".
                headerTitleId = "ti_setupwizTermsCond_termscondView_header_title"
                url =
                    "ti_setupwizTermsCond_view_country_termscond_text_html_${navArgs.configuration.countryCode!!}"
            }
            2 -> {
                headerTitleId = "ti_setupwizTermsCond_dataprivacyView_header_title"
                url =
                    "ti_setupwizTermsCond_view_country_dataprivacy_text_html_${navArgs.configuration.countryCode!!}"
            }
            else -> {
                headerTitleId = "ti_setupwizTermsCond_termscondView_header_title"
                url =
                    "ti_setupwizTermsCond_view_country_termscond_text_html_${navArgs.configuration.countryCode!!}"
            }
        }
        // The title and content keys are sent as string extras to WizWebviewActivity.
        val intent = Intent(requireActivity(), WizWebviewActivity::class.java)

        intent.putExtra("webview_title_ti", headerTitleId)
        intent.putExtra("webview_content_ti", url)
        intent.putExtra("wave_background", true)
        startActivity(intent)
    }

    fun setupViews() {
        viewBinding.acceptButton.isActivated = false
        // Clicks go through onAcceptClicked to onAcceptPressed, which handles both the retry case
        // and the consent case.
        viewBinding.acceptButton.setOnClickListener { onAcceptClicked(it) }

        // Only the terms, data privacy and combined switches get listeners here; the separate
        // marketing switch changes nothing but the value read when accept succeeds.
        viewBinding.termsSwitch.setOnCheckedChangeListener { v, isChecked ->
            onTermsSwitchChanged(
                v,
                isChecked
            )
        }
        viewBinding.dataPrivacySwitch.setOnCheckedChangeListener { v, isChecked ->
            onDataPrivacySwitchChanged(
                v,
                isChecked
            )
        }
        viewBinding.combinedSwitch.setOnCheckedChangeListener { v, isChecked ->
            onMarketingSwitchChanged(
                v,
                isChecked
            )
        }

        // The separate and combined link views open the same two pages, terms (index 0) and data
        // privacy (index 2).
        viewBinding.termsLink.setOnClickListener { onTermsLinkClicked(it) }
        viewBinding.dataPrivacyLink.setOnClickListener { onDataPrivacyLinkClicked(it) }

        viewBinding.combinedTermsLink.setOnClickListener { onTermsHeaderClicked(it) }
        viewBinding.combinedDataPrivacyLink.setOnClickListener { onDataPrivacyHeaderClicked(it) }

        // Html.fromHtml with a mode flag exists from API 24; older devices use HtmlCompat for the
        // same labels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewBinding.termsLink.text = Html.fromHtml(
                this.getString(R.string.ti_setupwizTermsCond_view_termscond_switch),
                Html.FROM_HTML_MODE_COMPACT
            )
            viewBinding.marketingText.text = Html.fromHtml(
                this.getString(R.string.ti_setupwizTermsCond_view_marketing_switch),
                Html.FROM_HTML_MODE_COMPACT
            )
            viewBinding.dataPrivacyLink.text = Html.fromHtml(
                this.getString(R.string.ti_setupwizTermsCond_view_dataprivacy_switch),
                Html.FROM_HTML_MODE_COMPACT
            )
            viewBinding.combinedTermsLink.text = Html.fromHtml(
                this.getString(R.string.ti_setupwizTermsCond_view_termscond_switch),
                Html.FROM_HTML_MODE_COMPACT
            )
            viewBinding.combinedDataPrivacyLink.text = Html.fromHtml(
                this.getString(R.string.ti_setupwizTermsCond_view_dataprivacyCombined_switch),
                Html.FROM_HTML_MODE_COMPACT
            )
        } else {
            viewBinding.termsLink.text =
                HtmlCompat.fromHtml(this.getString(R.string.ti_setupwizTermsCond_view_termscond_switch), 0)
            viewBinding.marketingText.text =
                HtmlCompat.fromHtml(this.getString(R.string.ti_setupwizTermsCond_view_marketing_switch), 0)
            viewBinding.dataPrivacyLink.text =
                HtmlCompat.fromHtml(this.getString(R.string.ti_setupwizTermsCond_view_dataprivacy_switch), 0)
            viewBinding.combinedTermsLink.text =
                HtmlCompat.fromHtml(this.getString(R.string.ti_setupwizTermsCond_view_termscond_switch), 0)
            viewBinding.combinedDataPrivacyLink.text =
                HtmlCompat.fromHtml(this.getString(R.string.ti_setupwizTermsCond_view_dataprivacyCombined_switch), 0)
        }

        // The spinner and its adapter must exist before loadCountries, since its callback calls
        // updateCountryList, which uses countryListAdapter.
        setupCountrySpinner()
        loadCountries()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is assigned first because setupViews and every handler read viewBinding,
        // which is lateinit.
        viewBinding = FragmentTermsConditionsBinding.inflate(inflater, container, false)

        setupViews()

        return viewBinding.root
    }

    companion object

}
