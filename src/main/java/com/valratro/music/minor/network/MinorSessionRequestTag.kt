/*
 * Data class wrapping one SessionMutationKey; two tags are equal exactly when their keys are.
 */
package com.valratro.music.minor.network

data class MinorSessionRequestTag(
    val mutationKey: SessionMutationKey,
)
