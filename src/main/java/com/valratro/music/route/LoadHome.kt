/*
 * Private suspend scope extension that just calls loadHome on the model.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorContentViewModel
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.loadHome(model: MinorContentViewModel) {
    model.loadHome()
}
