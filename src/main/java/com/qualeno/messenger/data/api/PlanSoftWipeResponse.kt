/*
 * Decodes the reply to a soft wipe: a message, a count of chats cleared, and Boolean flags, all
 * null when absent from the JSON.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PlanSoftWipeResponse(
    val message: String? = null,
    @SerializedName("chats_cleared_for_me") val chatsClearedForMe: Int? = null,
    @SerializedName("forensic_retain") val forensicRetain: Boolean? = null,
    @SerializedName("client_should_wipe_local") val clientShouldWipeLocal: Boolean? = null,
    val honesty: String? = null,
    @SerializedName("dual_go") val dualGo: Boolean? = null,
)
