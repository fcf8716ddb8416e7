/*
 * Carries the ICE server list together with optional TURN and STUN status fields and ring
 * text-to-speech settings, with snake_case JSON keys mapped onto camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class IceServersResponse(
    @SerializedName("ice_servers")
    val iceServers: List<IceServerEntryDto> = emptyList(),
    @SerializedName("turn_configured") val turnConfigured: Boolean? = null,
    @SerializedName("stun_count") val stunCount: Int? = null,
    @SerializedName("turn_count") val turnCount: Int? = null,
    @SerializedName("production_ready") val productionReady: Boolean? = null,
    val note: String? = null,
    @SerializedName("turn_honesty") val turnHonesty: String? = null,
    @SerializedName("ring_tts_enabled") val ringTtsEnabled: Boolean? = null,
    @SerializedName("ring_tts_text") val ringTtsText: String? = null
)
