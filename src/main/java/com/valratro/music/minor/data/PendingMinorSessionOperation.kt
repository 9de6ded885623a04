/*
 * Names the kinds of pending minor-session work (bootstrap, revoke and cleanup steps), each tagged
 * by the flow that started it.
 */
package com.valratro.music.minor.data

enum class PendingMinorSessionOperation {
    SETUP_BOOTSTRAP,
    AGE_SWITCH_BOOTSTRAP,
    SETUP_REVOKE,
    EXIT_REVOKE,
    AGE_SWITCH_REVOKE,
    UNADOPTED_REPLACEMENT_REVOKE,
    SETUP_LOCAL_CLEANUP,
    EXIT_LOCAL_CLEANUP,
    EXIT_SETTINGS_CLEANUP,
}
