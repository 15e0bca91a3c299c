/*
 * Conversion error for a required attribute absent at path; the reason is fixed to
 * REQUIRED_ATTRIBUTE_MISSING.
 */
package com.elvafen.remotecontrol.api.converter

class RequiredAttributeMissingException(path: String) : ApiModelConversionException(ApiModelConversionExceptionReason.REQUIRED_ATTRIBUTE_MISSING, path)
