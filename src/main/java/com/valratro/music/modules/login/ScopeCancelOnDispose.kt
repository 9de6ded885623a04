/*
 * Lets a DisposableEffect cancel a coroutine scope, and the jobs in it, when the effect leaves
 * composition.
 */
package com.valratro.music.modules.login

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class ScopeCancelOnDispose(private val scope: CoroutineScope) : DisposableEffectResult {
    override fun dispose() {
        scope.cancel()
    }
}
