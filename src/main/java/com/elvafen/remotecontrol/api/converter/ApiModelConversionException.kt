/*
 * Base error for API model conversion; the message is picked from the reason and names the path,
 * e.g. path a.b gives "missing attribute at path a.b.".
 */
package com.elvafen.remotecontrol.api.converter

open class ApiModelConversionException(reason: ApiModelConversionExceptionReason, path: String) : Exception(
	when (reason) {
		ApiModelConversionExceptionReason.REQUIRED_ATTRIBUTE_MISSING -> "missing attribute at path $path."
		ApiModelConversionExceptionReason.INVALID_ENUM_VALUE -> "enum value of $path is not valid."
	}
)
