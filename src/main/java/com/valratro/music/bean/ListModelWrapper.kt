/*
 * Wraps one list of items together with a separate totalCount, which need not equal items.size.
 */
package com.valratro.music.bean

data class ListModelWrapper<T>(
    val items: List<T>,
    val totalCount: Int,
)
