/*
 * Callback taking an id string and passing it unchanged to selectClassification on the view model.
 */
package com.valratro.music.route

import com.valratro.music.minor.ui.MinorContentViewModel

internal class SelectClassificationAction(
    private val viewModel: MinorContentViewModel
) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.selectClassification(id)
    }
}
