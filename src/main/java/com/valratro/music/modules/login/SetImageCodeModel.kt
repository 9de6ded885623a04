/*
 * Writes a loaded image-code model into a Compose MutableState through a suspend wrapper that
 * delegates to the plain setter, so composables reading it recompose.
 */
package com.valratro.music.modules.login

import androidx.compose.runtime.MutableState

import com.valratro.music.bean.register.GetImageCodeModel

suspend fun onImageCodeLoaded(state: MutableState<GetImageCodeModel?>, value: GetImageCodeModel) {
    setImageCodeModel(state, value)
}

fun setImageCodeModel(state: MutableState<GetImageCodeModel?>, value: GetImageCodeModel) {
    state.value = value
}
