/*
 * Outcome of a content load. Only Ready carries a value, and the other cases, typed Nothing, fit
 * any MinorContentResult<T>.
 */
package com.valratro.music.minor.content

sealed interface MinorContentResult<out T> {
    data class Ready<T>(val value: T) : MinorContentResult<T>
    data object Empty : MinorContentResult<Nothing>
    data object SessionLocked : MinorContentResult<Nothing>
    data object PolicyLocked : MinorContentResult<Nothing>
    data object NetworkLocked : MinorContentResult<Nothing>
    data object InvalidInput : MinorContentResult<Nothing>
}
