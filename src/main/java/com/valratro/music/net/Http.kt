/*
 * Runs suspend Retrofit calls and shows a toast for failures instead of throwing. executeHttp
 * calls the block, sends a successful call's response to handleHttpCode and sends any thrown error
 * to handleException. executePaging gives a page-loading block to pager and returns its PagingData
 * flow.
 */
package com.valratro.music.net

import androidx.paging.PagingData
import com.valratro.music.bean.ListModelWrapper
import com.valratro.music.net.paging.PagingParams
import com.valratro.music.net.paging.pager
import com.valratro.music.utils.toast
import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import retrofit2.Response

suspend fun <T> executeHttp(block: suspend () -> Response<T>): Response<T> {
    // This is what the caller gets back if block throws: a 200 with a null body, so callers must
    // check body() for null and not rely on isSuccessful.
    var data = Response.success<T>(200, null)
    runCatching {
        data = block()
        data
    }.onSuccess {
        data = it
        handleHttpCode(data)
    }.onFailure {
        // Coroutine cancellation is rethrown so the caller's scope still stops, but a
        // TimeoutCancellationException from withTimeout is toasted as a timeout.
        if (it is CancellationException && it !is TimeoutCancellationException) throw it
        handleException(it)
    }
    return data
}

fun <T : Any> executePaging(
    pageParams: PagingParams = PagingParams(),
    block: suspend (PagingParams) -> Response<out ListModelWrapper<T>>
): Flow<PagingData<T>> {
    return pager(pageParams, block).flow
}

fun handleHttpCode(data: Response<*>) {
    // Only 5xx codes show a toast; 4xx and other non-success codes return silently.
    val code = data.code()
    when (code) {
        in 500..599 -> "服务器错误！".toast()

    }
}

//异常处理函数
fun handleException(throwable: Throwable) {
    throwable.run {
        when (this) {
            is UnknownHostException -> "当前无网络"
            is SocketTimeoutException, is TimeoutException, is TimeoutCancellationException -> "连接超时"
            is ConnectException -> "连接异常"
            is JsonSyntaxException -> "数据解析失败"
            else -> "请求失败"
        }.apply {
            toast()
        }
    }
}
