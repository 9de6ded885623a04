/*
 * Groups three display flags for loading, success and error, each defaulting to true.
 */
package com.valratro.music.widgets

data class FooterState(
    val showLoading: Boolean = true,
    val showSucceed: Boolean = true,
    val showError: Boolean = true,
)
