package com.valratro.music.minor.data

/** Capability tied to a verified guardian PIN generation. */
public sealed interface GuardianPinReceipt
