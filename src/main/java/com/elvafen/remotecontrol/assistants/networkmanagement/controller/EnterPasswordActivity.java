/*
 * Password entry screen with a repeat field. Each change to the first field runs
 * PasswordStrengthChecker, marks four rule indicators as passed or failed, and records in
 * allChecksPassed whether all four passed. Each change to either field re-evaluates whether the
 * finish button is active. Finish returns the password to the caller with RESULT_OK or shows an
 * alert. A "password" extra in the launching intent prefills both fields, and FLAG_SECURE keeps
 * the screen out of screenshots.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.elvafen.android.mobildialog3.R;
import com.elvafen.android.mobildialog3.utils.AlertUtil;
import com.elvafen.android.mobildialog3.utils.BaseActivity;
import com.elvafen.android.mobildialog3.utils.PasswordStrengthChecker;
import com.elvafen.android.mobildialog3.utils.TextFieldHelper;

import com.elvafen.android.mobildialog3.databinding.ActivityWizPasswordBinding;

public class EnterPasswordActivity extends BaseActivity {

    private ActivityWizPasswordBinding binding;

    // all enter password checks passed successfull
    private boolean allChecksPassed = false;

    /**
     * check if the input password matches with the repeated password and all checks passed
     *
     * @return returns true if they match
     */
    private boolean isPasswordMatching() {

        // Both conditions are required. For example, "abc" typed into both fields still fails
        // while any strength rule fails.
        return binding.passwordInput.getText().toString().equals(binding.passwordRepeatInput.getText().toString()) && allChecksPassed;
    }

    /**
     * called when the password is changed or updated
     *
     * @param pw new password
     */
    private void onPasswordChanged(String pw) {

        // An empty password is not checked. The indicators go back to the default icon and the
        // flag is cleared, so the button turns inactive.
        if (pw.length() > 0) {

            // showConnectionStates reads indexes 0 to 3, so the checker's array must hold at least
            // four entries.
            showConnectionStates(PasswordStrengthChecker.Companion.check(pw));

        } else {

            binding.firstRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_state_default, 0, 0, 0);
            binding.secondRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_state_default, 0, 0, 0);
            binding.thirdRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_state_default, 0, 0, 0);
            binding.fourthRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_state_default, 0, 0, 0);
            allChecksPassed = false;
        }

        // Runs after allChecksPassed was updated above, so the button reflects the checks for the
        // current text.
        binding.finishButton.setActive(isPasswordMatching());
    }


    /**
     * Prepare password and repeat password input fields
     */
    private void clearInputFields() {

        TextFieldHelper.configure(binding.passwordInput);
        TextFieldHelper.configure(binding.passwordRepeatInput);
    }

    /**
     * Setup input fields
     */
    private void setupPasswordFields() {

        clearInputFields();

        // color states on change of the fields
        binding.passwordInput.requestFocus();

        // Uses afterTextChanged so the checks see the final text after each edit.
        binding.passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // not necessary here
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // not necessary here
            }

            @Override
            public void afterTextChanged(Editable s) {
                onPasswordChanged(s.toString());
            }
        });

        // The repeat field does not run the strength checker; it only re-compares the two fields
        // against the last check result.
        binding.passwordRepeatInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // not necessary here
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // not necessary here
            }

            @Override
            public void afterTextChanged(Editable s) {

                binding.finishButton.setActive(isPasswordMatching());
            }
        });

        final String story_context_password = getIntent().getStringExtra("password");

        if (null != story_context_password) {

            // The watchers are registered above, so these setText calls trigger them: the first
            // runs the strength checks and the second re-evaluates the match.
            binding.passwordInput.setText(story_context_password);
            binding.passwordRepeatInput.setText(story_context_password);
        }

        // Also covers the case with no prefill: both fields are empty and the flag is false, so
        // the button starts inactive.
        binding.finishButton.setActive(isPasswordMatching());
    }

    /**
     * Displays the checked states in the view
     *
     * @param connectionStates boolean array with one item for each connection state
     */
    private void showConnectionStates(boolean[] connectionStates) {

        // Starts true, and each failed rule clears it, so it ends true only when all four rules
        // pass.
        allChecksPassed = true;

        if(connectionStates[0] == true) {
            binding.firstRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_ok, 0, 0, 0);
        } else {
            binding.firstRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_failed, 0, 0, 0);
            allChecksPassed = false;
        }

        if(connectionStates[1] == true) {
            binding.secondRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_ok, 0, 0, 0);
        } else {
            binding.secondRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_failed, 0, 0, 0);
            allChecksPassed = false;
        }

        if(connectionStates[2] == true) {
            binding.thirdRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_ok, 0, 0, 0);
        } else {
            binding.thirdRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_failed, 0, 0, 0);
            allChecksPassed = false;

        }

        if(connectionStates[3] == true) {
            binding.fourthRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_ok, 0, 0, 0);
        } else {
            binding.fourthRuleState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_failed, 0, 0, 0);
            allChecksPassed = false;
        }
    }


    /**
     * Handler for the next btn
     *
     * @param view current view
     */
    public void onClickFinish(View view) {

        // Checks the same condition again at click time and shows an alert instead of finishing
        // when it fails.
        if (isPasswordMatching()) {

            // set input data before finish
            Intent intent = new Intent();
            // Returned under the same "password" key that the launch intent uses for prefilling.
            intent.putExtra("password", binding.passwordInput.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else {

            // display an alert to inform about the wrong input
            AlertUtil.INSTANCE.showSimpleDialog(this, getResources().getString(R.string.ti_shared_alert_wronginput_title), getResources().getString(R.string.ti_shared_alert_wronginput_message), getResources().getString(R.string.ti_shared_alert_ok_button));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // disable screenshots inside the App
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The binding must exist before setupPasswordFields, which reads every field through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_wiz_password);

        // enable navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setupPasswordFields();
    }
}
