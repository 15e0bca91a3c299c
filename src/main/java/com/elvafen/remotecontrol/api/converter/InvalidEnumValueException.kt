/*
 * Enum-value variant of ApiModelConversionException, declared with a protected no-argument
 * constructor.
 */
package com.elvafen.remotecontrol.api.converter

class InvalidEnumValueException protected constructor() : ApiModelConversionException(null!!, null!!)
