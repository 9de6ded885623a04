/*
 * Reacts to a session invalidation: the store invalidates only if the expected key is still
 * current, and only then are the staged receipt cleared and the locked screen shown.
 */
package com.valratro.music.minor.network

import com.valratro.music.minor.data.EncryptedMinorSessionStore
import com.valratro.music.minor.data.GuardianPinStore

/**
 * Session 失效处理：仅当 [expected] 仍是当前 Session 时才清理并转到锁定页。
 */
class DefaultMinorSessionInvalidHandler(
    private val sessionStore: EncryptedMinorSessionStore,
    private val navigator: MinorSessionNavigator,
    private val guardianPinStore: GuardianPinStore? = null,
) : MinorSessionInvalidHandler {

    override fun onInvalid(expected: SessionMutationKey) {
        // When the key is stale, nothing is cleared and no navigation happens.
        if (sessionStore.invalidateIfCurrent(expected).applied) {
            // Session 失效时同步清理 Receipt。
            guardianPinStore?.clearReceipt()
            navigator.navigateToLocked()
        }
    }
}
