/*
 * Brand compatibility result, with STATUS_UNKNOWN when unknown and NONE when neither brand fits.
 */
package com.elvafen.remotecontrol.enums

enum class SupportedBrand {
    STATUS_UNKNOWN,
    RED_BRAND_COMPATIBLE,
    GREEN_BRAND_COMPATIBLE,
    NONE;
}
