/*
 * Camera screen that decodes barcodes continuously with ZXing Android Embedded and returns a
 * serial number to the caller with RESULT_OK. In one mode it also returns a LAN MAC address. The
 * "serialnumber_type" extra picks which ScanHelper parser and validation apply. Invalid decodes
 * are counted; past a threshold the scanner pauses and a message appears, and onResume restarts
 * scanning and clears the count. Torch callbacks keep torchOn in step for the flashlight button.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.elvafen.android.mobildialog3.R;
import com.elvafen.android.mobildialog3.utils.BaseActivity;
import com.elvafen.android.mobildialog3.utils.ScanHelper;

import com.elvafen.android.mobildialog3.utils.MessageHelper;

import java.util.List;

/**
 * Scan the 2D code at the gateway.
 *
 * Used Frameworks:
 *      Google ZXing Core
 *      ZXing Android Embedded
 * */
public class Scan2DCodeActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {

    private CompoundBarcodeView scanner;
    /**
     * Set only from the torch listener callbacks, so it follows the scanner's real torch state
     * rather than the last button press.
     */
    private boolean torchOn;
    /**
     * Counts invalid decodes since the last resume; a valid one finishes the screen, so the count
     * covers consecutive failures.
     */
    private int invalidScanCount = 0;

    /**
     * Checks the flashlight status
     *
     * @return true if the device has a flashlight
     */
    private boolean hasFlashlight() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Show message if too many consecutive invalid scans were done
     */
    private void handleInvalidScan() {

        // The count rises by one for each of the first 15 invalid scans. The 16th invalid scan in
        // a row reaches this branch.
        if (invalidScanCount >= 15) {

            // Pausing stops further decode callbacks, so the message is not raised again. Scanning
            // stays paused until onResume runs.
            scanner.pause();
            MessageHelper.showMessage(this, getString(R.string.ti_setupwizCamera_alert_invalidQrCode_title), getString(R.string.ti_setupwizCamera_alert_invalidQrCode_message), R.string.ti_shared_alert_ok_button, -1);

        } else {

            invalidScanCount++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        // show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        scanner = findViewById(R.id.zxing_barcode_scanner);

        // Listen for toggle torch livecycle
        scanner.setTorchListener(this);

        //disable flashlight button if no flashlight is available
        Button button = findViewById(R.id.switch_flashlight);
        // On devices without a camera flash the toggle button is removed, so switchFlashlight
        // cannot be triggered.
        if (!hasFlashlight()) {

            button.setVisibility(View.GONE);
        }

        // Decoding keeps running until paused; each result either finishes the screen or counts as
        // invalid.
        scanner.decodeContinuous(new BarcodeCallback() {

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {}

            @Override
            public void barcodeResult(BarcodeResult result) {

                // Serial-number mode parses the whole BarcodeResult and expects only a serial.
                if(getIntent().getBooleanExtra("serialnumber_type", false) == true) {

                    String serial = ScanHelper.readSerialNumber(Scan2DCodeActivity.this, result);

                    if ((null != serial) && ScanHelper.isValidSerialNumber(serial)) {

                        Intent intent = new Intent();

                        intent.putExtra("serial_number", serial);

                        setResult(Activity.RESULT_OK, intent);

                        // and finish this activity
                        finish();

                    } else {
                        handleInvalidScan();
                    }

                } else {

                    // The other mode parses the raw text for both a serial and a LAN MAC address.
                    String data = result.getText();

                    String serial = ScanHelper.readSerial(Scan2DCodeActivity.this, data);
                    String macAddress = ScanHelper.readLanMacAddress(Scan2DCodeActivity.this, data);

                    // Only the serial goes into the validation check. The MAC address is put into
                    // the result as ScanHelper returned it.
                    if ((null != serial) && ScanHelper.isValidSerialAndMac(serial)) {

                        Intent intent = new Intent();
                        intent.putExtra("serial_number", serial);
                        intent.putExtra("LAN_MAC_ADDRESS", macAddress);

                        setResult(Activity.RESULT_OK, intent);

                        // and finish this activity
                        finish();

                    } else {
                        handleInvalidScan();
                    }
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The scanner view gets each key event first; the default handling sees only keys it does
        // not consume.
        return (scanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Leaving through the home arrow finishes without setResult, so the caller
                // receives RESULT_CANCELED.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Pauses the camera preview while the activity is not in the foreground.
        scanner.pause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        scanner.resume();
        // Each return to the foreground, including after the invalid-scan pause, starts again with
        // 15 free attempts.
        invalidScanCount = 0;
    }

    @Override
    public void onTorchOff() {

        torchOn = false;
    }

    /**
     * Action for the flashlight button
     *
     * @param view the clicked button
     */
    public void switchFlashlight(View view) {

        // Only asks the scanner to switch; torchOn changes when onTorchOn or onTorchOff is called
        // back.
        if (torchOn) {

            scanner.setTorchOff();

        } else {

            scanner.setTorchOn();
        }
    }

    @Override
    public void onTorchOn() {

        torchOn = true;
    }
}
