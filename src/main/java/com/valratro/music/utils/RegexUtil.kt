/*
 * Checks an ID number's format first, then its check character.
 */
package com.valratro.music.utils

object RegexUtil {

    private val ID_CARD =
        Regex("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$")
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /**
     * An 18-character resident ID number: region, birth date, sequence and the ISO 7064 check
     * character (X for 10).
     */
    fun isValidIdCard(idCard: String): Boolean {
        if (!ID_CARD.matches(idCard)) return false
        // The regex guarantees that the first 17 characters are digits, so each term is a digit
        // times the weight for its position.
        val sum = (0 until 17).sumOf { (idCard[it] - '0') * WEIGHTS[it] }
        // A remainder of 2 selects 'X'; a lower-case x is accepted through uppercaseChar.
        return CHECK_CODES[sum % 11] == idCard[17].uppercaseChar()
    }
}
