/*
 * Keystore-backed encryptor. key() loads or creates the AES key under a lock shared by every
 * instance. encrypt() always has a key made, while decrypt() never makes one. deleteKey() removes
 * the key, so later decrypts of older envelopes fail.
 */
package com.valratro.music.minor.data

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.UnrecoverableKeyException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * AES-256-GCM under one key of the Android Keystore, made on first use. Output is
 * [version 1][12-byte IV chosen by the cipher][ciphertext with 16-byte tag].
 */
internal class AndroidKeystoreAesGcm(private val alias: String) {
    fun encrypt(bytes: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(create = true))
        // Keystore keys require randomized encryption by default, so the IV is read back from the
        // cipher rather than supplied.
        val iv = cipher.iv
        val sealed = cipher.doFinal(bytes)
        // An envelope is the plaintext plus 29 bytes: 10 bytes become 1 + 12 + 26 = 39.
        val output = ByteArray(1 + iv.size + sealed.size)
        output[0] = VERSION
        iv.copyInto(output, 1)
        sealed.copyInto(output, 1 + iv.size)
        return output
    }

    fun decrypt(bytes: ByteArray): ByteArray {
        // 29 bytes is the smallest envelope: the header and the tag around empty plaintext.
        if (bytes.size < 1 + IV_BYTES + TAG_BYTES || bytes[0] != VERSION) {
            throw BadPaddingException("Unknown envelope")
        }
        // Decrypt never creates a key: after deleteKey, every older envelope fails here.
        val key = key(create = false) ?: throw UnrecoverableKeyException("No key under $alias")
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV is read in place from bytes 1 to 12; the tag length is 16 * 8 = 128 bits.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BYTES * 8, bytes, 1, IV_BYTES))
        // Ciphertext and tag start at offset 13. A wrong tag or key makes doFinal throw
        // AEADBadTagException.
        return cipher.doFinal(bytes, 1 + IV_BYTES, bytes.size - 1 - IV_BYTES)
    }

    /** Deletes the key; true when the alias is gone afterwards. The next encrypt makes a new key. */
    fun deleteKey(): Boolean = synchronized(LOCK) {
        val keyStore = keyStore()
        keyStore.deleteEntry(alias)
        !keyStore.containsAlias(alias)
    }

    /**
     * LOCK lives in the companion, so lookup and creation are serialized across all aliases and
     * instances.
     */
    private fun key(create: Boolean): SecretKey? = synchronized(LOCK) {
        (keyStore().getKey(alias, null) as? SecretKey)?.let { return it }
        if (!create) return null
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER)
        generator.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(KEY_BITS)
                .build(),
        )
        generator.generateKey()
    }

    /** Loading the Keystore declares IOException, which callers do not catch: it is reported as a KeyStoreException. */
    private fun keyStore(): KeyStore = KeyStore.getInstance(PROVIDER).apply {
        try {
            load(null)
        } catch (error: IOException) {
            throw KeyStoreException(error)
        }
    }

    private companion object {
        const val PROVIDER = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val VERSION: Byte = 1
        const val IV_BYTES = 12
        const val TAG_BYTES = 16
        const val KEY_BITS = 256
        val LOCK = Any()
    }
}
