package com.valratro.music.minor.data

/**
 * The default methods report no receipt and never validate or apply, so an implementation must
 * override them before receipts grant anything.
 */
public interface GuardianPinStore {
    /** Returns whether a guardian PIN has been set. */
    public suspend fun hasPin(): Boolean

    /** Verifies [pin] at the given elapsed-realtime time. */
    public suspend fun verify(
        pin: CharArray,
        elapsedRealtimeMillis: Long
    ): PinVerification

    /**
     * The caller owns pin; whether it is cleared after the call depends on the implementation.
     */
    public suspend fun setPin(pin: CharArray)

    /** Returns the current PIN receipt, or null. */
    public fun receipt(): GuardianPinReceipt? = null

    /** Returns whether [receipt] is still valid without consuming it. */
    public suspend fun validateReceipt(receipt: GuardianPinReceipt): Boolean = false

    /** Applies [transform] to [storage] if [receipt] is still valid; returns whether it was applied. */
    public suspend fun updateStorageIfReceiptValid(
        receipt: GuardianPinReceipt,
        storage: MinorCoreStorage,
        transform: (MinorStoredState) -> MinorStoredState
    ): Boolean = false

    /** Runs [commit] if [receipt] is still valid; returns whether it committed. */
    public suspend fun commitIfReceiptValid(receipt: GuardianPinReceipt, commit: () -> Boolean): Boolean

    /** Clears [receipt] if it is the current one. */
    public fun clearReceiptIfCurrent(receipt: GuardianPinReceipt): Boolean

    /**
     * Does nothing by default.
     */
    public fun clearReceipt() {}
}
