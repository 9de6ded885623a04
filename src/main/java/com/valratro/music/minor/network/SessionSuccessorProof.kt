/*
 * Links a predecessor key to a successor key; as a plain class it compares by reference.
 */
package com.valratro.music.minor.network

class SessionSuccessorProof(
    val predecessor: SessionMutationKey,
    val successor: SessionMutationKey
)
