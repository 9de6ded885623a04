package com.valratro.music.minor.content

/**
 * An age-graded category; id is the canonical lower-case UUID that loadClassificationMusic takes.
 */
data class MinorClassification(
    val id: String,
    val name: String,
)
