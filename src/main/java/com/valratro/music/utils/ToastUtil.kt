package com.valratro.music.utils

import com.hjq.toast.Toaster

fun toast(txt: String) {
    // The cast picks the CharSequence overload over the resource-id one.
    Toaster.show(txt as CharSequence)
}

fun toast(stringId: Int) {
    Toaster.show(stringId)
}

@JvmName("toastText")
fun String.toast() = toast(this)
