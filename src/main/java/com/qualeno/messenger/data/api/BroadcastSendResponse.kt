/*
 * Result of a broadcast send: counts of sent, opted-out and failed recipients, stopped names, an
 * optional quota snapshot and a message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BroadcastSendResponse(
    val sent: Int? = null,
    @SerializedName("skipped_optout") val skippedOptout: Int? = null,
    val failed: Int? = null,
    @SerializedName("stopped_names") val stoppedNames: List<String>? = null,
    val quota: BroadcastQuotaDto? = null,
    val message: String? = null,
)
