package com.elvafen.android.mobildialog3.utils

/**
 * What differs between the brands the app is built for. This build is the multimatic brand.
 */
class BrandSettings {

    /**
     * The system controller generation the brand's screens describe.
     */
    class VersionCheck(val isMultimatic: Boolean) {
        companion object {
            fun current() = VersionCheck(isMultimaticBrand())

            fun isMultimaticEnabled() = current().isMultimatic
        }
    }

    companion object {
        /** The red brand gets its own texts and links. */
        val isRed = false

        fun isMultimaticBrand() = true

        fun isSensoBrand() = false

        /** The plain login button starts disabled until both fields are valid. */
        fun isLoginButtonDisabledByDefault() = true

        /** The progress spinner keeps the drawable's own colors. */
        fun isAccentTintEnabled() = false
    }
}
