/*
 * Zero-argument callable bound to MinorPlaybackController.resumeAfterReminder.
 */
package com.valratro.music.minor.usage

import kotlin.jvm.internal.AdaptedFunctionReference

private class ResumeAfterReminderReference(receiver: Any?) : AdaptedFunctionReference(
    0,
    receiver,
    MinorPlaybackController::class.java,
    "resumeAfterReminder",
    "resumeAfterReminder()Lcom/valratro/music/minor/usage/MinorPlaybackDispatch;",
    8,
),
    () -> Any? {
    /**
     * The returned MinorPlaybackDispatch is discarded, so invoke yields Unit, which is why the
     * reference is adapted.
     */
    override fun invoke() {
        (receiver as MinorPlaybackController).resumeAfterReminder()
    }
}
