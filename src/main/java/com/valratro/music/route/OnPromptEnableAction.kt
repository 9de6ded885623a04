/*
 * Adapts the mode view model to a no-argument callback invoking onPromptEnable.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorModeViewModel

internal class OnPromptEnableAction(private val viewModel: MinorModeViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onPromptEnable()
    }
}
