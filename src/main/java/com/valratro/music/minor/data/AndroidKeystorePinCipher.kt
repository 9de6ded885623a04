/*
 * PinCipher that passes both directions to an AES-GCM helper bound to its own alias, apart from
 * the session key.
 */
package com.valratro.music.minor.data

/**
 * Seals the guardian PIN record with an AES-GCM key kept in the Android Keystore. The 60-byte
 * record becomes 89 bytes, within the 99 bytes the PIN store decodes.
 */
class AndroidKeystorePinCipher : PinCipher {
    private val aes = AndroidKeystoreAesGcm("minor_guardian_pin_v1")

    override fun encrypt(bytes: ByteArray): ByteArray = aes.encrypt(bytes)

    override fun decrypt(bytes: ByteArray): ByteArray = aes.decrypt(bytes)
}
