/*
 * Wraps a session-creation request as a request tag; the private constructor and private subclass
 * mean instances come only from capture.
 */
package com.valratro.music.minor.network

/**
 * 携带发起者 [CreateMinorSessionRequest] 的 Bootstrap 请求 Tag。
 */
abstract class MinorBootstrapRequestTag private constructor() {
    internal abstract val request: CreateMinorSessionRequest

    /**
     * Derived from the wrapped request on each read.
     */
    internal val operationId: String
        get() = request.operationId

    private class Captured(
        override val request: CreateMinorSessionRequest,
    ) : MinorBootstrapRequestTag()

    companion object {
        internal fun capture(
            request: CreateMinorSessionRequest,
        ): MinorBootstrapRequestTag = Captured(request)
    }
}
