/*
 * Adapts the mode view model to a no-argument callback invoking onPromptDecline.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorModeViewModel

internal class OnPromptDeclineAction(private val viewModel: MinorModeViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onPromptDecline()
    }
}
