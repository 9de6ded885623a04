/*
 * IOException subclass that only carries a message and adds no behavior.
 */
package com.valratro.music.minor.network

import java.io.IOException

class MinorSessionRequiredException(
    message: String,
) : IOException(message)
