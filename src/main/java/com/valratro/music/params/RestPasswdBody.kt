/*
 * Class built from a single password string passed to its constructor.
 */
package com.valratro.music.params

class RestPasswdBody (
    password: String
)
