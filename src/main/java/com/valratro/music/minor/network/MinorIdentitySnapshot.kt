/*
 * A request's identity: locked, an active minor session, or a possibly null adult token.
 */
package com.valratro.music.minor.network

/** 请求身份快照：锁定、Minor Session 或 Adult Token。 */
sealed interface MinorIdentitySnapshot {
    data object Locked : MinorIdentitySnapshot
    data class Active(val session: MinorSessionSnapshot) : MinorIdentitySnapshot
    data class Adult(val token: String?) : MinorIdentitySnapshot
}
