/*
 * Cancels the given coroutine scope when Compose disposes the effect, stopping the coroutines
 * still running in it.
 */
package com.valratro.music.modules.register

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * 离开页面时取消协程作用域。
 */
class CancelScopeOnDispose(private val scope: CoroutineScope) : DisposableEffectResult {
    override fun dispose() {
        scope.cancel()
    }
}
