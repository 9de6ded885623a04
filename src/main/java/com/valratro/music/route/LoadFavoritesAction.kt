/*
 * Adapts the content view model to a no-argument callback whose invocation calls loadFavorites.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorContentViewModel

internal class LoadFavoritesAction(private val viewModel: MinorContentViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadFavorites()
    }
}
