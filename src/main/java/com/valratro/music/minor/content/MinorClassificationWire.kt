package com.valratro.music.minor.content

/**
 * A category as the server sends it; other fields of the object are ignored.
 */
data class MinorClassificationWire(
    val id: String,
    val name: String,
)
