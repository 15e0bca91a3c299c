/*
 * Shows the user's account profile (username, email, marketing consent, salutation, name, address,
 * phone, country) for editing and saves it together with a password change. Each input's listener
 * compares the field with the loaded User and sets a dirty flag in the SaveChangesFragment base,
 * indexed by an enum ordinal. When the base calls the save action, the email is checked, a
 * password dialog opens, and its handler builds a new User from the fields and sends it to
 * changePassword. The user LiveData is observed from onCreateView, and onResume reloads countries
 * and user data. populateFields overwrites the inputs only while nothing is dirty.
 */
package com.elvafen.remotecontrol.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import androidx.fragment.app.viewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.account.ChangePasswordActivity
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.PasswordStrengthChecker
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.controls.shared.DirtyState
import com.elvafen.remotecontrol.controls.shared.DirtyStateListener
import com.elvafen.remotecontrol.controls.shared.SaveChangesFragment
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Address
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.remotecontrol.viewmodel.UserViewModel
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.android.mobildialog3.databinding.AccountSettingsBinding
import kotlin.math.max
import kotlin.math.min

class AccountSettingsFragment : SaveChangesFragment() {
    /**
     * Each ordinal is the slot index passed to setItemDirty or setItemState. dirtyFlagCount is
     * derived from values().size, so adding an entry also grows itemCount.
     */
    private enum class AccountSettingsDirtyFlags { USERNAME, EMAIL, PASSWORD, MARKETING, SALUTATION, FIRST_NAME, LAST_NAME, STREET, ZIP_CODE, CITY, PHONE, COUNTRY }

    /**
     * Callback given to AlertUtil.showPasswordEmptyDialog, which supplies the entered current
     * password. As a nested class it holds the fragment explicitly and reads its private members
     * through that reference.
     */
    private class PasswordConfirmHandler(private val fragment: AccountSettingsFragment) : AlertUtil.InputCallback {
        override fun onInputConfirmed(currentPassword: String) {
            fragment.startSaveChangesAnimation()

            val address = Address()
            address.street = fragment.viewBinding.editStreet.text.toString().trim()
            address.zipCode = fragment.viewBinding.editZipCode.text.toString().trim()
            address.city = fragment.viewBinding.editCity.text.toString().trim()

            // If selectedItemPosition is outside the list, for example -1 while no countries are
            // loaded, the loaded user's country is kept. If that is also null, the Address default
            // stays.
            val countryIndex = fragment.viewBinding.spinnerCountry.selectedItemPosition
            if (countryIndex in fragment.countries.indices) {
                address.country = fragment.countries[countryIndex]
            } else {
                fragment.user?.address?.country?.let { address.country = it }
            }

            val user = User()
            user.username = fragment.viewBinding.editUsername.text.toString().trim()
            user.email = fragment.viewBinding.editEmail.text.toString().trim()
            user.allowMarketingInformation = fragment.viewBinding.switchMarketing.isChecked
            // spinner positions are zero-based, salutation ids start at 1
            user.salutationId = min(6, max(1, fragment.viewBinding.spinnerSalutation.selectedItemPosition + 1))
            user.firstName = fragment.viewBinding.editFirstName.text.toString().trim()
            user.lastName = fragment.viewBinding.editLastName.text.toString().trim()
            user.address = address
            user.mobilePhone = fragment.viewBinding.editMobilePhone.text.toString().trim()

            // The whole profile goes out with the password change. The dialog supplies the current
            // password, and the text of editPassword is sent untrimmed as the new one.
            fragment.userViewModel.changePassword(
                user,
                currentPassword,
                fragment.viewBinding.editPassword.text.toString(),
                fragment.saveCallback
            )
        }
    }

    private val userViewModel: UserViewModel by viewModels()
    private val facilityViewModel: FacilityViewModel by viewModels()

    private lateinit var salutationAdapter: ArrayAdapter<String>
    private lateinit var countryAdapter: ArrayAdapter<String>

    private val countries: ArrayList<String> = ArrayList()
    /**
     * Twelve entries, reported to the base through itemCount.
     */
    private val dirtyFlagCount = AccountSettingsDirtyFlags.values().size

    lateinit var viewBinding: AccountSettingsBinding
    private var user: User? = null

    // region callbacks
    private inner class SaveResultCallback : RequestCallback<Unit, WriteSystemControlError>() {
        /**
         * Request callbacks may arrive off the UI thread, hence runOnUiThread. If the fragment is
         * detached, activity is null and the result is dropped. Dirty flags stay set, so the user
         * can try saving again.
         */
        override fun onError(e: WriteSystemControlError) {
            activity?.runOnUiThread { stopSaveChangesAnimation() }
        }

        override fun onSuccess(value: Unit) {
            // Only a successful save resets the dirty states, through notifySaved.
            activity?.runOnUiThread { notifySaved() }
        }
    }

    private val saveCallback = SaveResultCallback()

    private val dirtyStateListener: DirtyStateListener = object : DirtyStateListener {
        // If the email is invalid, validateEmail shows its own dialog and nothing else happens.
        // The save animation starts only once the password is confirmed.
        override fun onSave() {
            if (validateEmail()) {
                AlertUtil.showPasswordEmptyDialog(AccountSettingsFragment.PasswordConfirmHandler(this@AccountSettingsFragment))
            }
        }
    }

    /**
     * The list is cleared and refilled in place because countryAdapter wraps this same ArrayList.
     * A null list leaves the spinner empty. getPosition returns -1 when the user's country is null
     * or not in the list.
     */
    private val countriesCallback: (List<String>?) -> Unit = { list ->
        activity?.runOnUiThread {
            countries.clear()
            if (list != null) {
                countries.addAll(list)
            }
            countryAdapter.notifyDataSetChanged()
            viewBinding.spinnerCountry.setSelection(
                countryAdapter.getPosition(
                    user?.address?.country
                )
            )
        }
    }

    /**
     * The returned User is ignored here and only the animation is stopped. The fields are filled
     * by onUserLoaded through the getUser() observer set up in onCreateView.
     */
    private val userCallback = object : RequestCallback<User, WriteSystemControlError>() {
        override fun onError(e: WriteSystemControlError) {
            activity?.runOnUiThread { stopSaveChangesAnimation() }
        }

        override fun onSuccess(value: User) {
            activity?.runOnUiThread { stopSaveChangesAnimation() }
        }
    }
    // endregion

    // region setup
    private fun setupListeners() {
        setupSalutationSpinner()
        setupCountrySpinner()

        // Dirty means different from the loaded value and not blank. With "anna" loaded, typing
        // "anna" is clean and clearing the field is also clean. "anna " counts as dirty although
        // the save trims it to "anna". A null user makes any non-blank text dirty.
        viewBinding.editUsername.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setItemDirty(
                    AccountSettingsDirtyFlags.USERNAME.ordinal,
                    user?.username != s.toString() && s != null && !s.isBlank()
                )
            }
        })

        viewBinding.editEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setItemDirty(
                    AccountSettingsDirtyFlags.EMAIL.ordinal,
                    user?.email != s.toString() && s != null && !s.isBlank()
                )
            }
        })

        // The switch uses its own listener because its value is a Boolean, not text.
        viewBinding.switchMarketing.setOnCheckedChangeListener { compoundButton, b ->
            onMarketingToggled(compoundButton, b)
        }

        // The following text watchers follow the same rule as the username one, each against its
        // own User or Address property.
        viewBinding.editFirstName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setItemDirty(
                    AccountSettingsDirtyFlags.FIRST_NAME.ordinal,
                    user?.firstName != s.toString() && s != null && !s.isBlank()
                )
            }
        })

        viewBinding.editLastName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setItemDirty(
                    AccountSettingsDirtyFlags.LAST_NAME.ordinal,
                    user?.lastName != s.toString() && s != null && !s.isBlank()
                )
            }
        })

        viewBinding.editStreet.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setItemDirty(
                    AccountSettingsDirtyFlags.STREET.ordinal,
                    user?.address?.street != s.toString() && s != null && !s.isBlank()
                )
            }
        })

        viewBinding.editZipCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setItemDirty(
                    AccountSettingsDirtyFlags.ZIP_CODE.ordinal,
                    user?.address?.zipCode != s.toString() && s != null && !s.isBlank()
                )
            }
        })

        viewBinding.editCity.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setItemDirty(
                    AccountSettingsDirtyFlags.CITY.ordinal,
                    user?.address?.city != s.toString() && s != null && !s.isBlank()
                )
            }
        })

        viewBinding.editMobilePhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setItemDirty(
                    AccountSettingsDirtyFlags.PHONE.ordinal,
                    user?.mobilePhone != s.toString() && s != null && !s.isBlank()
                )
            }
        })

        // The password field is not typed into. A click opens ChangePasswordActivity, and the new
        // value comes back in onActivityResult.
        viewBinding.editPassword.setOnClickListener { onChangePasswordClicked(it) }
    }

    private fun setupCountrySpinner() {
        // The adapter is backed by the countries list itself, which is why countriesCallback
        // mutates that list in place.
        countryAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            countries
        )
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        viewBinding.spinnerCountry.adapter = countryAdapter

        viewBinding.spinnerCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                p0: AdapterView<*>?,
                p1: View?,
                position: Int,
                p3: Long
            ) {
                // Guards against a position left over after the list has been cleared. A differing
                // selection sets the country slot to CHANGED directly rather than through
                // setItemDirty.
                if (position < countries.size) {
                    if (countries[position] != user?.address?.country) {
                        setItemState(AccountSettingsDirtyFlags.COUNTRY.ordinal, DirtyState.CHANGED)
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }
    }

    private fun setupSalutationSpinner() {
        val salutations = ArrayList<String>()
        // Six entries whose key suffixes 1..6 match salutation ids, so position + 1 is the id.
        for (i in 1..6) {
            salutations.add(StringResources.getStringForTi("ti_shared_salutation_select_$i"))
        }
        salutationAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            salutations
        )
        salutationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        viewBinding.spinnerSalutation.adapter = salutationAdapter

        viewBinding.spinnerSalutation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                p0: AdapterView<*>?,
                p1: View?,
                position: Int,
                p3: Long
            ) {
                val salutation = position + 1
                // When no user is loaded, any selection counts as a change.
                val notSame = user?.salutationId?.let { salutation != it } ?: true
                setItemDirty(AccountSettingsDirtyFlags.SALUTATION.ordinal, notSame)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }
    }
    // endregion

    // region event handlers
    private fun onUserLoaded(user: User?) {
        // Called by the LiveData observer, possibly with null. populateFields then still runs and
        // leaves the fields enabled.
        this.user = user
        populateFields()
    }

    private fun onChangePasswordClicked(view: View) {
        val intent = Intent(context, ChangePasswordActivity::class.java)
        val password = viewBinding.editPassword.text.toString()
        // The current text, if any, is passed so the activity can receive it. Request code 100 is
        // checked again in onActivityResult.
        if (password.isNotEmpty()) {
            intent.putExtra("password", password)
        }
        startActivityForResult(intent, 100)
    }

    private fun onMarketingToggled(button: CompoundButton, state: Boolean) {
        setItemDirty(
            AccountSettingsDirtyFlags.MARKETING.ordinal, user?.let {
                state != it.allowMarketingInformation
            } ?: true
        )
    }

    private fun notifySaved() {
        // Runs only after a successful save and delegates to the base's initDirtyStates.
        initDirtyStates()
    }
    // endregion

    private fun populateFields() {
        val country = user?.address?.country
        // Only a country value equal to "RU" disables the listed inputs, and a null country leaves
        // them enabled. Username, email, city, country and the marketing switch are not in this
        // list.
        val enableFields = country != "RU"

        ViewUtils.setViewsEnabled(
            enableFields,
            viewBinding.spinnerSalutation,
            viewBinding.editFirstName,
            viewBinding.editLastName,
            viewBinding.editStreet,
            viewBinding.editZipCode,
            viewBinding.editMobilePhone
        )

        // hasChanges comes from the base. Skipping the refill keeps unsaved edits when onResume
        // reloads the user. Because the values set here equal the loaded user, the text watchers
        // that setText triggers leave the flags clear.
        if (!hasChanges) {
            viewBinding.editUsername.setText(user?.username)
            viewBinding.editEmail.setText(user?.email)
            viewBinding.switchMarketing.isChecked = user?.allowMarketingInformation ?: false
            // salutationId 3 selects position 2. A null id selects position 0, and an id of 0
            // gives max(0, -1) = 0.
            viewBinding.spinnerSalutation.setSelection(
                min(
                    salutationAdapter.count,
                    max(0, (user?.salutationId ?: 1) - 1)
                )
            )
            viewBinding.editFirstName.setText(user?.firstName)
            viewBinding.editLastName.setText(user?.lastName)
            viewBinding.editStreet.setText(user?.address?.street)
            viewBinding.editZipCode.setText(user?.address?.zipCode)
            viewBinding.editCity.setText(user?.address?.city)
            viewBinding.spinnerCountry.setSelection(countryAdapter.getPosition(country))
            viewBinding.editMobilePhone.setText(user?.mobilePhone)
        }
    }

    /**
     * Returns false after showing an input-error dialog, which stops the save flow in onSave.
     */
    private fun validateEmail(): Boolean {
        if (!PasswordStrengthChecker.isValidEmail(viewBinding.editEmail.text.toString())) {
            AlertUtil.showSimpleDialog(
                context,
                StringResources.getStringForTi(R.string.ti_shard_alert_inputError_title),
                StringResources.getStringForTi(R.string.ti_shard_alert_inputErrorEmail_message),
                StringResources.getStringForTi(R.string.ti_shared_alert_ok_button)
            )
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A RESULT_OK result for request 100 writes the returned password into the field. A
        // missing extra clears it. The password slot is set to CHANGED either way, so the base
        // sees an unsaved change.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            viewBinding.editPassword.setText(data?.getStringExtra("password"))
            setItemState(AccountSettingsDirtyFlags.PASSWORD.ordinal, DirtyState.CHANGED)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent. The binding must exist before setupListeners and before the
        // observer can call populateFields.
        viewBinding = AccountSettingsBinding.inflate(inflater)

        // FLAG_SECURE is set while this view exists so that password and personal data are kept
        // out of screenshots and the recent-apps preview. onStop clears it and onResume sets it again.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // setupListeners must run before the observer is registered, because populateFields reads
        // the lateinit salutationAdapter and countryAdapter.
        setupListeners()
        userViewModel.getUser().observe(viewLifecycleOwner) { onUserLoaded(it) }

        return viewBinding.root
    }

    override fun onResume() {
        // onStop clears FLAG_SECURE, so it is set again here when the fragment returns to the
        // foreground.
        super.onResume()

        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // Countries and the user data are reloaded on every resume, not only on the first
        // creation.
        facilityViewModel.loadAvailableCountries(countriesCallback)
        // The result only stops the animation. Fresh data reaches the fields through the getUser()
        // observer.
        userViewModel.requestUpdateOfUserData(userCallback)
    }

    override fun onStop() {
        super.onStop()

        // Clearing the flag here lets other screens of the activity be captured once this fragment
        // is no longer visible.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * The base sizes its dirty slots from this count.
     */
    override val itemCount: Int get() = dirtyFlagCount

    /**
     * The base invokes this listener's onSave when the user chooses to save.
     */
    override val saveAction: DirtyStateListener get() = dirtyStateListener

    companion object {}
}
