package com.elvafen.android.mobildialog3.api;

/**
 * Checked exception for JSON handling failures, so callers must catch or declare it.
 */
public class JsonException extends Exception {
    /**
     * @param message information concerning the exception
     */
    public JsonException(String message) {
        super(message);
    }
}
