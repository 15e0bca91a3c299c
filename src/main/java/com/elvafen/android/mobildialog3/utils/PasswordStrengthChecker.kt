package com.elvafen.android.mobildialog3.utils

import android.util.Patterns

/**
 * Checks what users type in: the rules a new password has to meet, and e-mail addresses.
 */
class PasswordStrengthChecker {

    companion object {
        private const val MIN_PASSWORD_LENGTH = 8

        /**
         * The password rules, each entry true when met: 0 at least 8 characters, 1 a lowercase
         * letter, 2 an uppercase letter, 3 a digit.
         */
        fun check(password: String): BooleanArray {
            return booleanArrayOf(
                password.length >= MIN_PASSWORD_LENGTH,
                password.any { it.isLowerCase() },
                password.any { it.isUpperCase() },
                password.any { it.isDigit() }
            )
        }

        /** Whether the text is a device's SGTIN: 24 hexadecimal digits (upper case). */
        fun isValid(text: String?): Boolean = text != null && Regex("[0-9A-F]{24}").matches(text)

        /** Whether the text has the form of an e-mail address. */
        fun isValidEmail(text: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(text).matches()
        }
    }
}
