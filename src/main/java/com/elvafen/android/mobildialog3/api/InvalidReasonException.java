/*
 * Checked exception with a fixed message, for an API response whose error reason is invalid.
 */
package com.elvafen.android.mobildialog3.api;

public class InvalidReasonException extends Exception {
    public InvalidReasonException() {
        super("Error Reason from API response is invalid");
    }
}
