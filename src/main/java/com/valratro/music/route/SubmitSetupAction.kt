/*
 * Takes a setup input and hands it unchanged to submitSetup on the mode view model, adding no
 * checks of its own.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorModeSetupInput
import com.valratro.music.minor.ui.MinorModeViewModel

internal class SubmitSetupAction(private val viewModel: MinorModeViewModel) :
    (MinorModeSetupInput) -> Unit {
    override fun invoke(setup: MinorModeSetupInput) {
        viewModel.submitSetup(setup)
    }
}
