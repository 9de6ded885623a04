/*
 * Routes a Retrofit response to caller callbacks. Successful responses go to the succeed or empty
 * handler, depending on whether a body exists. Failed responses have their error body read; it is
 * either parsed into MusicErrorResponse or, for third-party calls, handed over raw. When no usable
 * error body exists, a fixed failure toast is shown instead.
 */
package com.valratro.music.utils

import com.valratro.music.bean.MusicErrorResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.Response
import java.io.IOException

private suspend fun <T> Response<T>.dealFailResponse(
    onErrorDeal: (suspend (MusicErrorResponse) -> Unit)? = null,
    toastErrorMsg: Boolean = true,
) {
    errorBody()?.string()?.takeIf { it.isNotEmpty() }?.let { responseBody ->
        val errorResponse = try {
            Gson().fromJson(responseBody, MusicErrorResponse::class.java)
        } catch (e: JsonParseException) {
            null
        } ?: return@let null
        onErrorDeal?.invoke(errorResponse)
        if (toastErrorMsg) {
            // A missing message toasts an empty string.
            toast(errorResponse.error?.message ?: "")
        }
    } ?: run { toast("请求失败") }
}

private suspend fun <T> Response<T>.dealSucceedResponse(
    onSucceedDeal: (suspend (T) -> Unit)? = null,
    onEmptyDeal: (suspend () -> Unit)? = null,
) {
    val body = body()
    if (body != null) {
        onSucceedDeal?.invoke(body)
    } else {
        onEmptyDeal?.invoke()
    }
}

suspend fun <T> Response<T>.dealResponse(
    toastErrorMsg: Boolean = true,
    onErrorDeal: (suspend (MusicErrorResponse) -> Unit)? = null,
    onEmptyDeal: (suspend () -> Unit)? = null,
    onSucceedDeal: (suspend (T) -> Unit)? = null,
) {
    // isSuccessful covers status codes 200 to 299; a null body there, such as on a 204, goes to
    // onEmptyDeal.
    if (isSuccessful) {
        dealSucceedResponse(
            onSucceedDeal = onSucceedDeal,
            onEmptyDeal = onEmptyDeal
        )
    } else {
        dealFailResponse(
            onErrorDeal = onErrorDeal,
            toastErrorMsg = toastErrorMsg
        )
    }
}

@Throws(IOException::class)
suspend fun <T> Response<T>.dealThirdPartyResponse(
    onThirdPartyErrorDeal: (suspend (String) -> Unit)? = null,
    onEmptyDeal: (suspend () -> Unit)? = null,
    onSucceedDeal: (suspend (T) -> Unit)? = null,
) {
    if (isSuccessful) {
        dealSucceedResponse(
            onSucceedDeal = onSucceedDeal,
            onEmptyDeal = onEmptyDeal
        )
    } else {
        dealThirdPartyFailResponse(onErrorDeal = onThirdPartyErrorDeal)
    }
}

@Throws(IOException::class)
private suspend fun <T> Response<T>.dealThirdPartyFailResponse(
    onErrorDeal: (suspend (String) -> Unit)? = null,
) {
    errorBody()?.string()?.takeIf { it.isNotEmpty() }?.let { responseBody ->
        onErrorDeal?.invoke(responseBody) ?: toast("请求失败")
    } ?: run { toast("请求失败") }
}
