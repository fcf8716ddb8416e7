/*
 * Carries push-ring counters (tokens, successful sends), a skip reason and two push flags, all
 * nullable and read from snake_case keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CallPushRingDto(
    @SerializedName("token_count") val tokenCount: Int? = null,
    @SerializedName("sent_ok") val sentOk: Int? = null,
    @SerializedName("skipped_reason") val skippedReason: String? = null,
    @SerializedName("push_configured") val pushConfigured: Boolean? = null,
    @SerializedName("push_debug") val pushDebug: Boolean? = null,
)
