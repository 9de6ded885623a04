/*
 * Data class holding a single music id, compared by value.
 */
package com.valratro.music.params

data class FavoriteBody(
    val musicId: String
)
