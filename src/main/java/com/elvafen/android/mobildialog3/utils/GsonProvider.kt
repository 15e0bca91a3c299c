package com.elvafen.android.mobildialog3.utils

import com.elvafen.android.mobildialog3.model.HttpError
import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.Response

/**
 * The app's one Gson instance, and the reading of an error response's body.
 */
object GsonProvider {

    @JvmStatic
    val gson: Gson = Gson()

    /**
     * The error body's fields (a body that is not JSON gives none), with the response's status code.
     */
    @JvmStatic
    fun parseHttpError(response: Response<*>): HttpError {
        val body = response.errorBody()?.string()
        val error = try {
            gson.fromJson(body, HttpError::class.java)
        } catch (e: JsonParseException) {
            null
        } ?: HttpError()
        error.statusCode = response.code()
        return error
    }
}
