/*
 * Private suspend scope extension that just calls loadFavorites on the given model.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorContentViewModel
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.loadFavorites(model: MinorContentViewModel) {
    model.loadFavorites()
}
