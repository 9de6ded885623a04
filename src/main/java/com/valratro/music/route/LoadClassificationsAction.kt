/*
 * Adapts the content view model to a no-argument callback whose invocation calls
 * loadClassifications.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorContentViewModel

internal class LoadClassificationsAction(private val viewModel: MinorContentViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadClassifications()
    }
}
