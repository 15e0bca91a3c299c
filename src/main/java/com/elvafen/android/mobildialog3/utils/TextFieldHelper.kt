package com.elvafen.android.mobildialog3.utils

import android.widget.EditText

/**
 * Prepares text fields for new input.
 */
object TextFieldHelper {

    /**
     * Empties the field. An already empty field is left as it is, so its text watchers are not
     * called.
     */
    @JvmStatic
    fun configure(editText: EditText) {
        editText.text.clear()
    }
}
