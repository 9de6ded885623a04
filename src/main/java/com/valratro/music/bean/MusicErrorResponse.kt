/*
 * Wraps an ErrorModel under error, which is null when absent.
 */
package com.valratro.music.bean

data class MusicErrorResponse(
    val error: ErrorModel? = null
)
