/*
 * Private suspend scope extension that just calls loadClassifications on the given model.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorContentViewModel
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.loadClassifications(model: MinorContentViewModel) {
    model.loadClassifications()
}
