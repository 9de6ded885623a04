/*
 * Encodes and decodes standard padded Base64 with the A–Z, a–z, 0–9, '+' and '/' alphabet,
 * accepting only the one canonical spelling of each byte array. decode first checks length,
 * character set, padding placement, and that the characters before padding carry no stray low
 * bits. It then decodes each four-character group, re-encodes the result, and requires it to equal
 * the input. Every rejection throws IllegalArgumentException. The reverse table is filled from
 * ALPHABET once when the object initializes, and both value and hasCanonicalShape read it.
 */
package com.valratro.music.minor.data

/** Canonical strict Base64 codec. */
object Base64Codec {
    /** Default upper bound on encoded characters accepted by [decode]. */
    const val MAX_ENCODED_PIN_ENVELOPE_CHARS = 132

    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

    /**
     * Indexed by character code; -1 marks characters outside the alphabet, including '='.
     */
    private val reverse = IntArray(128) { -1 }

    init {
        ALPHABET.forEachIndexed { index, ch -> reverse[ch.code] = index }
    }

    fun encode(input: ByteArray): String {
        // Each three-byte group, including a short final one, yields four characters; for example,
        // 4 bytes give ((4+2)/3)*4 = 8.
        val output = StringBuilder(((input.size + 2) / 3) * 4)
        var offset = 0
        while (offset < input.size) {
            val b0 = input[offset++].toInt() and 0xff
            // -1 marks a missing byte in the final group and turns the matching output positions
            // into '='; for the single byte 0xFF, 0xFF shr 2 = 63 gives '/' and (0x03 shl 4) or 0
            // = 48 gives 'w', then two '=', giving "/w==".
            val b1 = if (offset < input.size) input[offset++].toInt() and 0xff else -1
            val b2 = if (offset < input.size) input[offset++].toInt() and 0xff else -1
            output.append(ALPHABET[b0 shr 2])
            output.append(ALPHABET[((b0 and 0x03) shl 4) or if (b1 >= 0) b1 shr 4 else 0])
            output.append(
                if (b1 >= 0) ALPHABET[((b1 and 0x0f) shl 2) or if (b2 >= 0) b2 shr 6 else 0] else '='
            )
            output.append(if (b2 >= 0) ALPHABET[b2 and 0x3f] else '=')
        }
        return output.toString()
    }

    fun decode(
        input: String,
        maxEncodedChars: Int = MAX_ENCODED_PIN_ENVELOPE_CHARS
    ): ByteArray {
        // The default limit of 132 characters allows at most 132/4*3 = 99 decoded bytes; a
        // different maxEncodedChars changes that bound.
        require(input.isNotEmpty() && input.length <= maxEncodedChars && input.length % 4 == 0 &&
            hasCanonicalShape(input)) { "Invalid Base64" }
        val padding = when {
            input.endsWith("==") -> 2
            input.endsWith("=") -> 1
            else -> 0
        }
        // For example, "/w==" has length 4 and two padding characters, so 4/4*3 - 2 = 1 byte.
        val decodedSize = input.length / 4 * 3 - padding
        val output = ByteArray(decodedSize)
        var inputOffset = 0
        var outputOffset = 0
        while (inputOffset < input.length) {
            val c0 = value(input[inputOffset])
            val c1 = value(input[inputOffset + 1])
            val third = input[inputOffset + 2]
            val fourth = input[inputOffset + 3]
            // Padding contributes zero bits, and the guards below stop writing once decodedSize
            // bytes are produced, so those zeros never reach the output.
            val c2 = if (third == '=') 0 else value(third)
            val c3 = if (fourth == '=') 0 else value(fourth)
            // '=' may appear in the third position only if the fourth is also '=', and only in the
            // last group.
            require((third != '=' || fourth == '=') &&
                (inputOffset + 4 == input.length || third != '=')) { "Invalid Base64 padding" }
            inputOffset += 4
            if (outputOffset < decodedSize) output[outputOffset++] = ((c0 shl 2) or (c1 shr 4)).toByte()
            if (outputOffset < decodedSize) output[outputOffset++] = ((c1 shl 4) or (c2 shr 2)).toByte()
            if (outputOffset < decodedSize) output[outputOffset++] = ((c2 shl 6) or c3).toByte()
        }
        // Re-encoding rejects any input whose bytes have another spelling, so each accepted string
        // maps to exactly one byte array.
        require(encode(output) == input) { "Non-canonical Base64" }
        return output
    }

    private fun hasCanonicalShape(input: String): Boolean {
        // Everything from the first '=' to the end must be padding, and there may be at most two
        // padding characters.
        val firstPadding = input.indexOf('=').let { if (it >= 0) it else input.length }
        val paddingCount = input.length - firstPadding
        if (paddingCount !in 0..2) return false
        for (index in 0 until firstPadding) {
            val ch = input[index]
            // Rejects non-ASCII characters (code 128 or more) and any ASCII character outside the
            // alphabet.
            if (ch.code >= reverse.size || reverse[ch.code] < 0) return false
        }
        for (index in firstPadding until input.length) if (input[index] != '=') return false
        // With one '=', the 2 unused low bits of the last data character must be zero; with two,
        // the 4 unused low bits must be zero, so "/x==" fails because 'x' is 49 and 49 and 0x0f =
        // 1.
        if (paddingCount == 1 && (reverse[input[input.length - 2].code] and 0x03) != 0) return false
        if (paddingCount == 2 && (reverse[input[input.length - 3].code] and 0x0f) != 0) return false
        return true
    }

    private fun value(ch: Char): Int {
        // Throws IllegalArgumentException for any character that has no alphabet index.
        require(ch.code < reverse.size && reverse[ch.code] >= 0) { "Invalid Base64 character" }
        return reverse[ch.code]
    }
}
