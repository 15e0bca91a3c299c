package com.elvafen.remotecontrol.utils

/**
 * Log tags derived from the object that logs: its class's simple name (a companion object or a
 * class object is named after the class it belongs to).
 */
object LogTags {

    @JvmStatic
    fun getTag(source: Any?): String {
        val type = when (source) {
            null -> return "null"
            is Class<*> -> source
            is kotlin.reflect.KClass<*> -> source.java
            else -> source.javaClass
        }
        val enclosing = type.enclosingClass
        return if (enclosing != null && (type.simpleName == "Companion" || type.simpleName.isEmpty())) enclosing.simpleName else type.simpleName
    }
}
