/*
 * Maps request failures to the short user-facing text of an error page; the three timeout types
 * share one message.
 */
package com.valratro.music.extensions

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The message an error page shows for a failed request, by the kind of failure.
 */
@get:JvmName("msgOf")
val Throwable.msg: String
    get() = when (this) {
        is UnknownHostException -> "当前无网络"
        is SocketTimeoutException, is TimeoutException, is TimeoutCancellationException -> "连接超时"
        is ConnectException -> "连接异常"
        is JsonSyntaxException -> "数据解析失败"
        else -> "请求失败"
    }

/**
 * Java-callable form. The getter's JvmName keeps its JVM name from clashing with this getMsg.
 */
fun Throwable.getMsg(): String = msg
