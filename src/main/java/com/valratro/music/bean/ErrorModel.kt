/*
 * Error payload with a required message and data; the remaining fields are untyped and optional.
 */
package com.valratro.music.bean

data class ErrorModel(
    val code: Any? = null,
    val data: Any,
    val details: Any? = null,
    val message: String,
    val validationErrors: Any? = null
)
