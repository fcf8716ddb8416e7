package com.qualeno.messenger.call

/**
 * Room join credentials handed to an [SfuRoomAdapter]; built from the server's SfuCredentialsDto
 * with its fallbacks already applied.
 */
data class SfuCredentials(
    val provider: String,
    val adapter: String,
    val url: String?,
    val wsUrl: String?,
    val roomName: String,
    val identity: String,
    val displayName: String?,
    val token: String?,
    val mode: String,
    val expiresAt: String?,
)
