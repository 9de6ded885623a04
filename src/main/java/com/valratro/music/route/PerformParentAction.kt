/*
 * Three-argument callback that hands the action, character array and optional number unchanged to
 * performParentAction; the same array instance reaches the view model, so any change it makes is
 * visible to the caller.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorModeViewModel
import com.valratro.music.minor.ui.MinorParentAction

internal class PerformParentAction(private val viewModel: MinorModeViewModel) :
    (MinorParentAction, CharArray, Int?) -> Unit {
    override fun invoke(action: MinorParentAction, chars: CharArray, value: Int?) {
        viewModel.performParentAction(action, chars, value)
    }
}
