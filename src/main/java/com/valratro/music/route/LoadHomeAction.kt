/*
 * Adapts the content view model to a no-argument callback that calls loadHome.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorContentViewModel

internal class LoadHomeAction(private val viewModel: MinorContentViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadHome()
    }
}
