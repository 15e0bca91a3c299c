/*
 * Base screen for error messages that shows the shared error layout through data binding. It hides
 * the action bar's up arrow, title and home icon, consumes the home menu item, and ignores the
 * back button, so nothing in the chrome leaves the screen. Subclasses read and change the layout
 * through binding once super.onCreate has run.
 */
package com.elvafen.android.mobildialog3.ui.error;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.elvafen.android.mobildialog3.R;
import com.elvafen.android.mobildialog3.utils.BaseActivity;

import com.elvafen.android.mobildialog3.databinding.ActivityRbrErrorBinding;

public class BaseErrorActivity extends BaseActivity {

    /**
     * Null until onCreate inflates the layout, so subclasses must call super.onCreate before
     * touching any view through it.
     */
    protected ActivityRbrErrorBinding binding;

    /**
     * The binding, under the name the Kotlin screens use.
     */
    protected ActivityRbrErrorBinding getViewBinding() {

        return binding;
    }

    /**
     * Set primary button visible, hide secondary button
     */
    protected void showPrimaryButtonOnly() {

        // Subclasses call this as their fallback when no special button layout applies.
        binding.primaryButton.setVisibility(View.VISIBLE);
        binding.secondaryButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Setting the content view here, before subclass code runs, is what lets subclasses use
        // binding straight after super.onCreate.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_rbr_error);

        // remove navigation elements
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The home item is consumed with no action, in line with the hidden up arrow.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

        // Don't call "super.onBackPressed();" to prevent leaving this activity by the back button
    }
}
