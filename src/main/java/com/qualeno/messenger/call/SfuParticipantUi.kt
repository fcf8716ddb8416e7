package com.qualeno.messenger.call

/** One participant tile in an SFU video grid. */
data class SfuParticipantUi(
    val identity: String,
    val name: String?,
    val isLocal: Boolean,
    val speaking: Boolean = false,
    val micOn: Boolean = true,
    val camOn: Boolean = false,
    val screenSharing: Boolean = false,
    val handRaised: Boolean = false,
)
