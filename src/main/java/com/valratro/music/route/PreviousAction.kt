/*
 * Function object forwarding each invocation to previous() on the given view model.
 */
package com.valratro.music.route

import com.valratro.music.modules.CommonViewModel

internal class PreviousAction(private val viewModel: CommonViewModel) : () -> Unit {
    override fun invoke() = viewModel.previous()
}
