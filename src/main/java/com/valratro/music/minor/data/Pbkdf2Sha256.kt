/*
 * Derives key bytes with PBKDF2 using HMAC-SHA256 keyed by the password. deriveWithPrf builds each
 * output block from U1 = PRF(salt followed by the block index). Each following U is PRF of the
 * previous one, and every U is XORed into the block. The blocks are then joined and cut to the
 * requested length. Scratch buffers go to clearOwned, and the PRF is reset on both success and
 * failure.
 */
package com.valratro.music.minor.data

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal object Pbkdf2Sha256 {
    fun derive(password: ByteArray, salt: ByteArray, iterations: Int, length: Int): ByteArray {
        require(iterations > 0)
        require(length > 0)

        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(password, "HmacSHA256"))
        return deriveWithPrf(password, salt, iterations, length, MacPbkdf2Prf(mac))
    }

    internal fun deriveWithPrf(
        password: ByteArray,
        salt: ByteArray,
        iterations: Int,
        length: Int,
        prf: Pbkdf2Prf,
    ): ByteArray {
        require(iterations > 0)
        require(length > 0)
        val hashLength = prf.outputLength
        require(hashLength > 0)

        // Ceiling division, for example length 40 with 32-byte hashes gives 2 blocks.
        val blocks = (length + hashLength - 1) / hashLength
        val output = ByteArray(length)
        val saltedBlock = ByteArray(salt.size + 4)
        salt.copyInto(saltedBlock)
        var current = ByteArray(0)
        var block = ByteArray(0)

        try {
            for (blockIndex in 1..blocks) {
                // The block index is appended after the salt as four big-endian bytes, so block 1
                // becomes 00 00 00 01.
                saltedBlock[salt.size] = (blockIndex ushr 24).toByte()
                saltedBlock[salt.size + 1] = (blockIndex ushr 16).toByte()
                saltedBlock[salt.size + 2] = (blockIndex ushr 8).toByte()
                saltedBlock[salt.size + 3] = blockIndex.toByte()

                current = prf.doFinal(saltedBlock)
                block = current.copyOf()
                repeat(iterations - 1) {
                    val next = prf.doFinal(current)
                    // The previous U goes to clearOwned only after it has produced the next one.
                    current.clearOwned()
                    current = next
                    for (index in block.indices) {
                        block[index] = (block[index].toInt() xor current[index].toInt()).toByte()
                    }
                }

                val offset = (blockIndex - 1) * hashLength
                // The final block is truncated, for example offset 32 with length 40 copies only 8
                // bytes.
                block.copyInto(output, offset, 0, minOf(hashLength, length - offset))
                current.clearOwned()
                block.clearOwned()
                current = ByteArray(0)
                block = ByteArray(0)
            }
        } catch (throwable: Throwable) {
            output.clearOwned()
            saltedBlock.clearOwned()
            current.clearOwned()
            block.clearOwned()
            prf.reset()
            throw throwable
        }

        saltedBlock.clearOwned()
        current.clearOwned()
        block.clearOwned()
        prf.reset()
        return output
    }
}
