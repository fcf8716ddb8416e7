/*
 * Gson-read reply carrying a voice transcript; snake_case keys bind through @SerializedName, the
 * rest by property name, and absent keys stay null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class VoiceTranscriptResponse(
    val transcript: String? = null,
    @SerializedName("transcript_status") val transcriptStatus: String? = null,
    @SerializedName("voice_message") val voiceMessage: MessageDto? = null,
    val configured: Boolean? = null,
    val message: String? = null,
)
