/*
 * Orders map entries by their LocalDate key ascending and ignores values; equal dates compare as
 * zero.
 */
package com.valratro.music.minor.data

import java.time.LocalDate

class ParseUsageDateComparator<T> : Comparator<Map.Entry<LocalDate, T>> {
    override fun compare(
        lhs: Map.Entry<LocalDate, T>,
        rhs: Map.Entry<LocalDate, T>,
    ): Int = compareValues(lhs.key, rhs.key)
}
