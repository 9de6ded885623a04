/*
 * Adapts the encrypted guardian PIN store's receipt clearing into a plain no-argument callback.
 */
package com.valratro.music.di

import com.valratro.music.minor.data.EncryptedGuardianPinStore

internal class GuardianPinClearReceipt(
    private val store: EncryptedGuardianPinStore,
) : () -> Unit {
    override fun invoke() {
        store.clearReceipt()
    }
}
