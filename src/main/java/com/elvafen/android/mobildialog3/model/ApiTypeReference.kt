/*
 * Pairs an ApiType with a URL; both fields stay mutable after construction.
 */
package com.elvafen.android.mobildialog3.model

data class ApiTypeReference(var type: ApiType, var url: String)
