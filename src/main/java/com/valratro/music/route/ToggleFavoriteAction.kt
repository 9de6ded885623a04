/*
 * Callback taking an id string and passing it unchanged to toggleFavorite on the content view
 * model.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorContentViewModel

internal class ToggleFavoriteAction(private val viewModel: MinorContentViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.toggleFavorite(id)
    }
}
