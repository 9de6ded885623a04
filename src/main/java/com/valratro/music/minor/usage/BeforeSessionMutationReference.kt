/*
 * Wraps a receiver as a one-argument callable bound to
 * MinorEnforcementCoordinator.onBeforeSessionMutation, carrying that method's name and JVM
 * signature so it fits where a (VersionedMinorIdentity) -> Any? is expected.
 */
package com.valratro.music.minor.usage

import com.valratro.music.minor.network.VersionedMinorIdentity

import kotlin.jvm.internal.FunctionReferenceImpl

private class BeforeSessionMutationReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    MinorEnforcementCoordinator::class.java,
    "onBeforeSessionMutation",
    "onBeforeSessionMutation(Lcom/valratro/music/minor/network/VersionedMinorIdentity;)V",
    0,
),
    (VersionedMinorIdentity) -> Any? {
    /**
     * The receiver is cast without a check, so a receiver of any other type throws
     * ClassCastException on invoke.
     */
    override fun invoke(p1: VersionedMinorIdentity) = (receiver as MinorEnforcementCoordinator).onBeforeSessionMutation(p1)
}
