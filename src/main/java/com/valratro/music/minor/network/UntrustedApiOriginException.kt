/*
 * Extends IOException, so code that handles I/O failures also catches it.
 */
package com.valratro.music.minor.network

import java.io.IOException

internal class UntrustedApiOriginException(
    message: String
) : IOException(message)
