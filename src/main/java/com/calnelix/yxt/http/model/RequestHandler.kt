/*
 * Turns a raw HTTP response into the value a request asked for. A non-2xx status fails at once,
 * and a String type gets the body as it is. Any other type is first read as the HttpData envelope,
 * whose code decides between success, login expiry and failure. requestFail swaps any IOException
 * for one with the network-error message.
 */
package com.calnelix.yxt.http.model

import android.app.Application
import com.calnelix.yxt.R
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestHandler
import exceptions.LoginExpiredException
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type

/**
 * desc   : 请求处理: reads the server's envelope; code 0 is success, 401 means the login expired,
 *          any other code fails with the server's message
 */
class RequestHandler(private val application: Application) : IRequestHandler {

    private val gson = Gson()

    override fun requestSuccess(api: IRequestApi, response: Response, type: Type): Any {
        if (!response.isSuccessful) {
            throw IOException(application.getString(R.string.http_response_error) + " (" + response.code + ")")
        }
        // A missing body counts as empty text, and Gson reads empty text as null, which ends in
        // the parse-error IOException below.
        val text = response.body?.string() ?: ""
        if (type == String::class.java) return text
        val envelope = try {
            gson.fromJson(text, HttpData::class.java)
        } catch (e: JsonParseException) {
            null
        } ?: throw IOException(application.getString(R.string.http_data_explain_error))
        if (envelope.isUnauthorized) throw LoginExpiredException(envelope.msg)
        if (!envelope.isSuccess) throw Exception(envelope.msg)
        // Any gets the envelope itself; any other type re-parses the same text into that type.
        val result: Any = if (type == Any::class.java) envelope else gson.fromJson(text, type)
        if (result is HttpData<*>) result.responseText = text
        return result
    }

    override fun requestFail(api: IRequestApi, e: Exception): Exception {
        // The original IOException stays as the cause; other exceptions, such as the server's
        // message or LoginExpiredException, pass through unchanged.
        if (e is IOException) return IOException(application.getString(R.string.http_network_error), e)
        return e
    }
}
