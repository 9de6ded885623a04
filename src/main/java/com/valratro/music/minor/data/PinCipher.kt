/*
 * Declares a two-way byte transform, encrypt and decrypt. Only decrypt lists checked exceptions
 * through @Throws, so Java callers must handle keystore, key, provider, certificate and padding
 * failures there, while Kotlin callers are never forced to.
 */
package com.valratro.music.minor.data

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

interface PinCipher {
    /**
     * Declares no checked exceptions, so Java callers of encrypt need not catch any.
     */
    fun encrypt(bytes: ByteArray): ByteArray

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    fun decrypt(bytes: ByteArray): ByteArray
}
