package com.valratro.music.minor.network

import java.util.concurrent.atomic.AtomicReference

/** 集中式接线仓库，让低层传输调用方无需解析身份拥有者即可记住 Adult Token。 */
object IdentityProviderRegistry {
    /**
     * Both references start null; until registration, calls here silently do nothing.
     */
    private val provider = AtomicReference<MinorSessionProvider?>(null)
    private val receiptClearer = AtomicReference<(() -> Unit)?>(null)

    fun register(value: MinorSessionProvider) {
        provider.set(value)
    }

    /**
     * 透传 Adult Token 并门控 Receipt：
     * - [token] 非空 → **不**清除暂存 Receipt。
     * - [token] 为空 → 清除暂存 Receipt。
     */
    fun rememberAdultToken(token: String?) {
        // A blank token counts the same as null, so "" or whitespace also clears the staged
        // receipt.
        if (token == null || token.isBlank()) {
            receiptClearer.get()?.invoke()
        }
        // The clearer runs before the provider learns the token, so the receipt is gone before the
        // new identity is stored.
        provider.get()?.rememberAdultToken(token)
    }

    /**
     * A later registration replaces the earlier clearer; only one is kept.
     */
    fun registerReceiptClearer(clearer: () -> Unit) {
        receiptClearer.set(clearer)
    }
}
