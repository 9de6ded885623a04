/*
 * Checks the three-stage path a minor's playback start takes: a server eligibility check issues a
 * ticket, the registry reserves the reviewed media item, and the starter commits that reservation
 * through a gate. The coordinator is built with a fixed identity and a stubbed server status, and
 * its player boundary only records calls. Every case first registers the descriptor as reviewed,
 * then authorizes, reserves and binds it in that order before the starter commits it. The cases
 * cover a one-time start, rollback after a start, a start that throws, and a closed gate.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.MinorSessionSnapshot
import com.valratro.music.minor.network.VersionedMinorIdentity
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A minor's playback start, committed under eligibility, reservation and gate, and its rollback. */
class MinorAuthoritativePlaybackStarterTest {
    private val now = Instant.parse("2026-07-21T02:00:00Z")
    /**
     * Generation 1 with a session that expires an hour after now; the registry and the coordinator
     * both read this same versioned identity.
     */
    private val identity = VersionedMinorIdentity(
        generation = 1L,
        identity = MinorIdentitySnapshot.Active(
            MinorSessionSnapshot("token", now.plusSeconds(3600), now, "2026-07-20", 1)
        ),
        tokenDigest = "a".repeat(64),
    )
    /**
     * create returns null for a descriptor it rejects, so the !! fails construction of the test
     * itself if this one is refused.
     */
    private val descriptor = MinorCanonicalMediaDescriptor.create(
        mediaId = "1b4e28ba-2fa1-11d2-883f-0016d3cca427",
        mediaUri = "https://127.0.0.1:8443/api/app/file/1b4e28ba-2fa1-11d2-883f-0016d3cca427",
        title = "小星星",
        artworkUri = "",
    )!!
    private val playerCalls = mutableListOf<String>()
    /** The eligibility coordinator whose server check answers [status]; the player records its calls. */
    private fun coordinator(status: Int) = MinorPlaybackEligibilityCoordinator(
        identity = { identity },
        ensureEligible = { status },
        playback = object : MinorEligibilityPlaybackBoundary {
            override fun pause() { playerCalls += "pause" }
            override fun clearQueue() { playerCalls += "clear" }
        },
        scope = CoroutineScope(Dispatchers.Unconfined),
    )
    private val eligibility = coordinator(204)
    private val registry = MinorCanonicalMediaRegistry(identity = { identity })
    private var gateOpen = true
    /**
     * The gate runs the commit only while it is open, and it returns whether it was open so the
     * starter can tell a refused start.
     */
    private val starter = MinorAuthoritativePlaybackStarter(eligibility, registry) { action ->
        if (gateOpen) action()
        gateOpen
    }

    /** What the single-item queue does before it starts: authorize, reserve, bind. */
    private fun prepared(): Pair<MinorPlaybackAuthorization, MinorCanonicalMediaReservation> {
        assertTrue(registry.registerReviewed(identity, listOf(descriptor)))
        val ticket = runBlocking { eligibility.authorize(descriptor) }!!
        var reservation: MinorCanonicalMediaReservation? = null
        assertTrue(eligibility.runIfAuthorized(ticket) {
            reservation = registry.reserveCurrent(descriptor)
            eligibility.bindPreparedReservation(ticket, descriptor, reservation!!)
        })
        return ticket to reservation!!
    }

    @Test
    fun songTheServerFindsIneligibleGetsNoTicketAndThePlayerPauses() {
        val refusing = coordinator(403)
        assertTrue(registry.registerReviewed(identity, listOf(descriptor)))
        // Without a ticket nothing can be reserved or started for it.
        assertEquals(null, runBlocking { refusing.authorize(descriptor) })
        // A refusal pauses but does not clear the queue.
        assertEquals(listOf("pause"), playerCalls)
        // Without a ticket no command permit exists for the descriptor.
        assertFalse(refusing.allowsCommandWithPermit(descriptor))
        assertFalse(registry.isPinned(descriptor))
    }

    @Test
    fun startCommitsTheReservedItemOnce() {
        val (ticket, reservation) = prepared()
        var starts = 0
        assertTrue(starter.startPrepared(ticket, descriptor, reservation, started = { starts++ }))
        // A successful start moves the ticket to STARTED and pins the item.
        assertEquals(MinorPlaybackStartState.STARTED, ticket.startState.get())
        assertTrue(registry.isPinned(descriptor))
        // A second start of the same ticket is refused and does not call started again, so starts
        // stays at 1.
        assertFalse(starter.startPrepared(ticket, descriptor, reservation, started = { starts++ }))
        assertEquals(1, starts)
    }

    @Test
    fun rollbackOfAStartedItemRevokesItsPin() {
        val (ticket, reservation) = prepared()
        assertTrue(starter.startPrepared(ticket, descriptor, reservation, started = {}))
        // Rolling back a started ticket cancels it and removes the pin.
        starter.rollback(ticket, reservation)
        assertEquals(MinorPlaybackStartState.CANCELLED, ticket.startState.get())
        assertFalse(registry.isPinned(descriptor))
    }

    @Test
    fun failedStartLeavesNoPinOrReservation() {
        val (ticket, reservation) = prepared()
        // When started throws, the start reports false and releases both pin and reservation,
        // without letting the exception escape.
        assertFalse(starter.startPrepared(ticket, descriptor, reservation, started = { error("player gone") }))
        assertFalse(registry.isPinned(descriptor))
        assertFalse(registry.hasActiveReservation())
        // Rollback after a failed start is still allowed and marks the ticket CANCELLED.
        starter.rollback(ticket, reservation)
        assertEquals(MinorPlaybackStartState.CANCELLED, ticket.startState.get())
    }

    @Test
    fun closedGateRefusesTheStartAndRollbackDropsTheReservation() {
        val (ticket, reservation) = prepared()
        gateOpen = false
        var starts = 0
        assertFalse(starter.startPrepared(ticket, descriptor, reservation, started = { starts++ }))
        assertEquals(0, starts)
        // The gate refused the start before any commit, so the reservation stays held until
        // rollback drops it.
        assertTrue(registry.hasActiveReservation())
        starter.rollback(ticket, reservation)
        assertFalse(registry.hasActiveReservation())
        assertEquals(MinorPlaybackStartState.CANCELLED, ticket.startState.get())
    }
}
