/*
 * The two failure kinds that ApiModelConversionException turns into a message.
 */
package com.elvafen.remotecontrol.api.converter

enum class ApiModelConversionExceptionReason {
	REQUIRED_ATTRIBUTE_MISSING, INVALID_ENUM_VALUE
}
