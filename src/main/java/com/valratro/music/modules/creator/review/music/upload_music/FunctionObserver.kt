/*
 * Wraps a (T) -> Unit lambda as a LiveData Observer, forwarding each onChanged value to it, with
 * equals and hashCode based on the wrapped function, so two wrappers of one lambda compare equal.
 */
package com.valratro.music.modules.creator.review.music.upload_music

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

// Adapts a Kotlin function to a LiveData Observer; equality follows the wrapped function
internal class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> {
        return this.function
    }

    override fun onChanged(value: T) {
        this.function(value)
    }

    override fun equals(other: Any?): Boolean {
        // An Observer that does not also implement FunctionAdapter is never equal to this one.
        if ((other is Observer<*>) && (other is FunctionAdapter)) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
