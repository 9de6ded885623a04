package com.valratro.music.minor.playback

/** Explicit lifecycle of one asynchronous player start attempt. */
enum class MinorPlayerStartOutcome {
    PENDING,
    /**
     * The transaction has claimed the attempt; timeout and cancellation can no longer apply.
     */
    COMMITTING,
    STARTED,
    CANCELLED,
    TIMED_OUT,
    DISPATCH_FAILED,
    FAILED,
    /**
     * The start failed and the fail-closed cleanup also threw.
     */
    CLEANUP_FAILED,
}
