/*
 * Data class with a title and content, both reassignable after construction.
 */
package com.valratro.music.params

data class FeedbackBody(
    var title: String,
    var content: String
)
