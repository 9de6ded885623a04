/*
 * String and object helpers for JSON, navigation route encoding, date text and version comparison.
 */
package com.valratro.music.extensions

import android.net.Uri
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale

/** This object as JSON. */
val Any.toJson: String
    get() = Gson().toJson(this)

/** Encoded to fit in one navigation route segment; Navigation decodes it back. */
@get:JvmName("encodedString")
val String.encodeString: String
    get() = Uri.encode(this)

/**
 * Without the getter's JvmName, its JVM name would be getEncodeString and would clash with this
 * function.
 */
fun String.getEncodeString(): String = encodeString

/** "2024-3-5" as "2024-03-05"; a string that is not year-month-day is left as it is. */
val String.formatTime: String
    get() {
        // Each part is trimmed, so " 2024 - 3 - 5 " becomes 2024, 3, 5 and formats as
        // "2024-03-05".
        val parts = trim().split("-").map { it.trim().toIntOrNull() }
        // "2024-3" (two parts) and "2024-x-5" (a null part) both return the input untouched.
        if (parts.size != 3 || parts.any { it == null }) return this
        // Locale.ROOT keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.ROOT, "%04d-%02d-%02d", parts[0], parts[1], parts[2])
    }

/** A server time such as "2024-03-05T12:34:56.123" as "2024-03-05". */
val String.formTimeTo_yyyyMMdd: String
    get() = substringBefore('T').substringBefore(' ').formatTime

/** "yyyy-MM-dd" as epoch milliseconds at local midnight; now when the string is no such date. */
val String.parseToTimeStamp: Long
    get() = runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(formatTime)?.time }
        .getOrNull() ?: System.currentTimeMillis()

/**
 * Compares dotted versions part by part as numbers ("1.3.10" is newer than "1.3.9"); a missing
 * part counts as 0. Positive when this version is newer than [other], 0 when equal.
 */
fun String.compareToVersion(other: String): Int {
    val mine = versionParts()
    val theirs = other.versionParts()
    // Runs over the longer list: "1.2" against "1.2.0" compares 1 with 1, 2 with 2, then the
    // missing part (0) with 0, and returns 0.
    for (i in 0 until maxOf(mine.size, theirs.size)) {
        val diff = mine.getOrElse(i) { 0 }.compareTo(theirs.getOrElse(i) { 0 })
        if (diff != 0) return diff
    }
    return 0
}

/**
 * Non-digits are dropped from each part, so "v1" reads as 1 and "beta" as 0.
 */
private fun String.versionParts(): List<Int> =
    trim().split(".").map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }
