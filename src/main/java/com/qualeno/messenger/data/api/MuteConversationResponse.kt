/*
 * Reply to a mute change: every field is nullable, and muted_until is read from the muted_until
 * key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MuteConversationResponse(
    val message: String?,
    @SerializedName("is_muted")
    val isMuted: Boolean?,
    @SerializedName("muted_until")
    val mutedUntil: String? = null
)
