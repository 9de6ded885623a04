/*
 * Singleton exposing initUm, whose body performs no work when called.
 */
package com.valratro.music.utils

object UmUtils {
    fun initUm() {
    }
}
