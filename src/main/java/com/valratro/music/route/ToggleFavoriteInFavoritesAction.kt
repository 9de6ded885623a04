/*
 * Same forwarding as ToggleFavoriteAction: the id goes unchanged to toggleFavorite on the content
 * view model.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorContentViewModel

internal class ToggleFavoriteInFavoritesAction(
    private val viewModel: MinorContentViewModel
) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.toggleFavorite(id)
    }
}
