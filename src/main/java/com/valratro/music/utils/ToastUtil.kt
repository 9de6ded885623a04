/*
 * Shortcuts that show a toast from text or a resource id.
 */
package com.valratro.music.utils

import com.hjq.toast.Toaster

fun toast(txt: String) {
    Toaster.show(txt)
}

fun toast(stringId: Int) {
    Toaster.show(stringId)
}

/**
 * The distinct JVM name avoids a signature clash with toast(String).
 */
@JvmName("toastText")
fun String.toast() = toast(this)
