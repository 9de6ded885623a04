/*
 * MinorSessionCipher backed by its own Keystore alias, separate from the PIN key.
 */
package com.valratro.music.minor.data

/**
 * Seals the persisted minor session with an AES-GCM key kept in the Android Keystore; invalidating
 * the key makes every envelope sealed so far unreadable.
 */
class AndroidKeystoreMinorSessionCipher : MinorSessionCipher {
    private val aes = AndroidKeystoreAesGcm("minor_session_v1")

    override fun encrypt(bytes: ByteArray): ByteArray = aes.encrypt(bytes)

    override fun decrypt(bytes: ByteArray): ByteArray = aes.decrypt(bytes)

    /**
     * Any failure while deleting, from the Keystore or elsewhere, reports false instead of
     * throwing.
     */
    override fun invalidateKey(): Boolean = try {
        aes.deleteKey()
    } catch (_: Exception) {
        false
    }
}
