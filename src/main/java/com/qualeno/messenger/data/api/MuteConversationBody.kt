/*
 * Request body with a required muted flag plus optional duration and muted_until strings.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MuteConversationBody(
    val muted: Boolean,
    val duration: String? = null,
    @SerializedName("muted_until")
    val mutedUntil: String? = null
)
