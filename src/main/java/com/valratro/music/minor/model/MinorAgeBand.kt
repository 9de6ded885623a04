/*
 * Maps an age in years to a band holding its bit-flag wire value, default daily minutes and lowest
 * age.
 */
package com.valratro.music.minor.model

/**
 * 存储时使用按位的段值而不是普通序号。
 *
 * 读取时只有恰好匹配一个段的值才会被识别，其余情况返回 null。
 */
enum class MinorAgeBand(
    val wireValue: Int,
    val defaultDailyMinutes: Int,
    val minimumAge: Int
) {
    UNDER_3(1 shl 0, 60, 0),
    AGE_3_7(1 shl 1, 60, 3),
    AGE_8_11(1 shl 2, 60, 8),
    AGE_12_15(1 shl 3, 60, 12),
    /**
     * The only band whose default daily allowance is 120 minutes rather than 60.
     */
    AGE_16_17(1 shl 4, 120, 16);

    companion object {
        fun fromAge(age: Int): MinorAgeBand {
            // Ages outside 0..17 throw IllegalArgumentException, so the else branch below only
            // receives 16 or 17.
            require(age in 0..17) { "年龄必须在0到17周岁之间" }
            return when (age) {
                in 0..2 -> UNDER_3
                in 3..7 -> AGE_3_7
                in 8..11 -> AGE_8_11
                in 12..15 -> AGE_12_15
                else -> AGE_16_17
            }
        }

        fun fromSingleWireOrNull(value: Int): MinorAgeBand? {
            val matches = entries.filter { it.wireValue == value }
            return if (matches.size == 1) matches.single() else null
        }
    }
}
