/*
 * Screen where the user types a new password twice and gets it returned to the calling activity.
 * Each edit of the first field runs PasswordStrengthChecker, paints four state icons and updates
 * the passwordsValid flag. The finish menu action returns the text as the "password" extra with
 * RESULT_OK only when both fields are equal and that flag is set; otherwise an alert is shown and
 * the screen stays open. An incoming "password" extra pre-fills both fields, and FLAG_SECURE keeps
 * the window content out of screenshots and recent-app previews.
 */
package com.elvafen.android.mobildialog3.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.elvafen.android.mobildialog3.R;
import com.elvafen.android.mobildialog3.utils.AlertUtil;
import com.elvafen.android.mobildialog3.utils.PasswordStrengthChecker;
import com.elvafen.android.mobildialog3.utils.TextFieldHelper;
import com.elvafen.android.mobildialog3.utils.BaseActivity;

import com.elvafen.android.mobildialog3.databinding.ActivityChangePasswordBinding;

public class ChangePasswordActivity extends BaseActivity {
    private ActivityChangePasswordBinding binding;

    /**
     * Reflects only the last text of the new-password field; edits to the confirm field never
     * change it.
     */
    private boolean passwordsValid = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated so the secure flag applies from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        binding = (ActivityChangePasswordBinding) DataBindingUtil.setContentView(this,
                R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setupPasswordFields();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_finish_button, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_finish:
            // Both the equality check and the strength result are required; a strong password that
            // differs from the confirmation, or a matching weak one, leads to the alert.
            if (passwordsMatch()) {
                final Intent result = new Intent();
                result.putExtra("password", binding.newPassword.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            } else {
                AlertUtil.showSimpleDialog(ChangePasswordActivity.this,
                        getResources().getString(R.string.ti_shared_alert_wronginput_title),
                        getResources().getString(R.string.ti_shared_alert_wronginput_message),
                        getResources().getString(R.string.ti_shared_alert_ok_button));
            }
            // Returns true in both outcomes so the menu event is treated as handled.
            return true;
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void setupPasswordFields() {
        configureInputs();

        // The watcher is added before the pre-fill below so that setText on the new-password field
        // triggers validation; in the reverse order a pre-filled password would keep
        // passwordsValid false and could not be submitted unchanged.
        binding.newPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                updateValidation(s.toString());
            }
        });
        // When present, the same value goes into both fields so it already satisfies the match
        // check.
        final String password = getIntent().getStringExtra("password");

        if (password != null) {
            binding.newPassword.setText(password);
            binding.confirmPassword.setText(password);
        }
    }

    private void configureInputs() {
        TextFieldHelper.configure(binding.newPassword);
        TextFieldHelper.configure(binding.confirmPassword);
    }

    private void updateValidation(final String s) {
        // An empty field skips the checker, resets all four icons to the neutral drawable and
        // marks the input invalid.
        if (s.length() > 0) {
            showValidationResults(PasswordStrengthChecker.Companion.check(s));
        } else {
            binding.stateIcon0.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_state_default, 0, 0, 0);
            binding.stateIcon1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_state_default, 0, 0, 0);
            binding.stateIcon2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_state_default, 0, 0, 0);
            binding.stateIcon3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_state_default, 0, 0, 0);
            passwordsValid = false;
        }
    }

    /**
     * Expects at least four results, with index i driving stateIcon i; the flag starts true and
     * any failed check clears it, so [true, false, true, true] shows icon 1 as failed and leaves
     * passwordsValid false.
     */
    private void showValidationResults(final boolean[] results) {
        passwordsValid = true;

        if (results[0]) {
            binding.stateIcon0.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_ok, 0, 0, 0);
        } else {
            binding.stateIcon0.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_failed, 0, 0, 0);

            passwordsValid = false;
        }

        if (results[1]) {
            binding.stateIcon1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_ok, 0, 0, 0);
        } else {
            binding.stateIcon1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_failed, 0, 0, 0);

            passwordsValid = false;
        }

        if (results[2]) {
            binding.stateIcon2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_ok, 0, 0, 0);
        } else {
            binding.stateIcon2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_failed, 0, 0, 0);

            passwordsValid = false;
        }

        if (results[3]) {
            binding.stateIcon3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_ok, 0, 0, 0);
        } else {
            binding.stateIcon3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_connection_state_failed, 0, 0, 0);

            passwordsValid = false;
        }
    }

    /**
     * Compares the exact strings of both fields, so case and whitespace must match.
     */
    private boolean passwordsMatch() {
        return binding.newPassword.getText().toString().equals(binding.confirmPassword.getText().toString())
                && passwordsValid;
    }
}
