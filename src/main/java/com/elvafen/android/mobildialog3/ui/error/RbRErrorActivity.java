/*
 * Shows a room-by-room error and decides what its two buttons do. onCreate reads the reason text,
 * the reason code and a numeric API call code from the launching intent. applyErrorState then
 * picks the visible buttons from the pair of API call and reason code. The close and retry
 * handlers use the same fields to finish, to return RESULT_OK to the caller, or to open
 * MainNavigationActivity directly or through a deep link into its navigation graph.
 */
package com.elvafen.android.mobildialog3.ui.error;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.navigation.NavDeepLinkBuilder;
import com.elvafen.android.mobildialog3.R;
import com.elvafen.remotecontrol.MainNavigationActivity;
import com.elvafen.remotecontrol.assistants.rbr.RbrAssistantRequestInstallAnotherDeviceIntoRoomFragment;

public class RbRErrorActivity extends BaseErrorActivity {

    private static String logTag = "com.elvafen.android.mobildialog3.ui.error.RbRErrorActivity";

    private String reasonText;
    private String reasonCode;
    /**
     * Zero selects MainNavigationActivity as the target; any other value selects the settings deep
     * link.
     */
    private int fromSettings;
    /**
     * Holds -1 when the intent has no "rbr_api_call" extra, which matches none of the codes
     * checked below.
     */
    private int apiCall;

    /**
     * Set activity properties by error message
     */
    private void applyErrorState() {

        binding.reasonLabel.setText(reasonText);

        // A missing reason code falls through to the primary-only layout.
        if (reasonCode != null) {

            if (2002 == apiCall || 2001 == apiCall || 2011 == apiCall || 2013 == apiCall || 2014 == apiCall) {

                if (reasonCode.equals("DEVICE_ALREADY_EXISTS")
                        || reasonCode.equals("MAX_NR_OF_ROOMS_REACHED")
                        || reasonCode.equals("MAX_NUMBER_OF_VALVES_PER_ROOM_REACHED")
                        || reasonCode.equals("MAX_NUMBER_OF_THERMOSTATS_PER_ROOM_REACHED")
                        || reasonCode.equals("RBR_REPEATER_WRONG_WIZARD")) {

                    // For example, apiCall 2001 with DEVICE_ALREADY_EXISTS hides the primary
                    // button and shows only the secondary one.
                    binding.primaryButton.setVisibility(View.GONE);
                    binding.secondaryButton.setVisibility(View.VISIBLE);
                    return;

                } else if (reasonCode.equals("INSTALLATION_ALREADY_IN_PROGRESS")
                        || reasonCode.equals("INSTALLATIONSTATUS_FAILED")
                        || reasonCode.equals("INSTALLATIONSTATUS_TIMEOUT")) {

                    // These reasons show both buttons. The early return keeps the fallback below
                    // from hiding the secondary button again.
                    binding.primaryButton.setVisibility(View.VISIBLE);
                    binding.secondaryButton.setVisibility(View.VISIBLE);
                    return;
                }

            } else if (2003 == apiCall || 2004 == apiCall) {

                if (reasonCode.equals("NO_FACILITY_FOR_SERIAL") || reasonCode.equals("ROOM_BY_ROOM_NOT_SUPPORTED_BY_FACILITY")
                        || reasonCode.equals("UPDATE_PENDING") || reasonCode.equals("FACILITY_NOT_ONLINE")
                        || reasonCode.equals("COMMAND_REJECTED") || reasonCode.equals("NO_DEVICE_FOR_SGTIN")
                        || reasonCode.equals("NO_ROOM_FOR_INDEX")) {

                    binding.primaryButton.setVisibility(View.VISIBLE);
                    binding.secondaryButton.setVisibility(View.VISIBLE);
                    return;
                }
            }

            // Covers any reason code not listed for calls 2001, 2002, 2011, 2013 and 2014, and
            // every other API call code.
            showPrimaryButtonOnly();

        } else {

            showPrimaryButtonOnly();
        }
    }

    /**
     * Close btn action
     *
     * @param view the clicked button
     */
    public void onClickCloseBtn(View view) {

        // For calls 2003 and 2004 close only finishes. setResult is not called here, so the caller
        // receives RESULT_CANCELED.
        if (2003 == apiCall || 2004 == apiCall) {

            finish();
            return;
        }

        Intent intent;

        if (fromSettings == 0) {

            intent = new Intent(this, MainNavigationActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainNavigationActivity in the task and
            // removes the activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        } else {

            intent = deepLink(R.id.rbrSettingsFragment);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(intent);
    }

    /**
     * Retry btn action
     *
     * @param view the clicked button
     */
    public void onClickRetryBtn(View view) {

        // The API call codes are checked before the reason code. For example, apiCall 2001 with
        // INSTALLATIONSTATUS_TIMEOUT matches here: the launching intent goes back with RESULT_OK
        // and the screen closes.
        if (2003 == apiCall || 2004 == apiCall || 2013 == apiCall
                || reasonCode.equals("INSTALLATION_ALREADY_IN_PROGRESS")
                || reasonCode.equals("DEVICE_ALREADY_EXISTS")
                || reasonCode.equals("INSTALLATIONSTATUS_FAILED")
                || reasonCode.equals("INSTALLATIONSTATUS_TIMEOUT")) {

            setResult(Activity.RESULT_OK, getIntent());
            finish();
            return;
        }

        Intent intent;
        Class target = null;

        // Room and device limit errors only close the screen, with no result set.
        if (reasonCode.equals("MAX_NR_OF_ROOMS_REACHED")
                || reasonCode.equals("MAX_NUMBER_OF_VALVES_PER_ROOM_REACHED")
                || reasonCode.equals("MAX_NUMBER_OF_THERMOSTATS_PER_ROOM_REACHED")) {

            finish();
            return;

        } else if (2014 == apiCall) {

            // Call 2014 leads to the screen for installing another device into the room, ahead of
            // the fromSettings check.
            target = RbrAssistantRequestInstallAnotherDeviceIntoRoomFragment.class;

        } else if (fromSettings == 0) {

            target = MainNavigationActivity.class;

        } else {

            Log.e(logTag, "retry action not yet implemented");
        }

        if (target != null) {

            // target serves only as a marker. MainNavigationActivity is started directly; any
            // other target is reached through the deep link to the install fragment.
            intent = target == MainNavigationActivity.class ? new Intent(this, target) : deepLink(R.id.rbrAssistantRequestInstallAnotherDeviceIntoRoomFragment);

            if (fromSettings != 0 && 2014 != apiCall) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            // Runs only when a target was chosen; otherwise the error has been logged and the
            // screen stays open.
            startActivity(intent);
        }
    }

    /**
     * Opens a screen of the main graph in MainNavigationActivity, as a deep link.
     */
    private Intent deepLink(int destination) {
        // NavDeepLinkBuilder builds a task stack for the destination in main_navigation.
        // editIntentAt(0) takes its root intent, which starts MainNavigationActivity and carries
        // the destination.
        return new NavDeepLinkBuilder(this).setComponentName(MainNavigationActivity.class)
                .setGraph(R.navigation.main_navigation).setDestination(destination)
                .createTaskStackBuilder().editIntentAt(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reasonText  = getIntent().getStringExtra("rbr_reason_string");
        reasonCode  = getIntent().getStringExtra("rbr_reason");
        apiCall     = getIntent().getIntExtra("rbr_api_call", -1);
        // Reset to zero on every creation, so the MainNavigationActivity branches are the ones
        // taken.
        fromSettings = 0;
        // Must run after the extras are read and after super.onCreate has set up binding.
        applyErrorState();
    }

}
