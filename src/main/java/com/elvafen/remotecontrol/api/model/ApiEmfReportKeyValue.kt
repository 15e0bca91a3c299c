/*
 * One nullable key with a nullable float value; ApiEmfReport holds a list of these as its dataset.
 */
package com.elvafen.remotecontrol.api.model

data class ApiEmfReportKeyValue(
    val key: String?,
    val value: Float?,
)
