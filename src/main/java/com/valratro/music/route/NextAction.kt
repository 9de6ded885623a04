/*
 * Function object forwarding each invocation to next() on the given view model.
 */
package com.valratro.music.route

import com.valratro.music.modules.CommonViewModel

internal class NextAction(private val viewModel: CommonViewModel) : () -> Unit {
    override fun invoke() = viewModel.next()
}
