/*
 * Maps a JSON status report into Kotlin fields, renaming the snake_case keys through Gson
 * SerializedName; every field is nullable with a null default, so absent keys simply stay null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SfuSmokeDto(
    val ok: Boolean? = null,
    val probed: Boolean? = null,
    val status: String? = null,
    val detail: String? = null,
    @SerializedName("http_status") val httpStatus: Int? = null,
    @SerializedName("turn_configured") val turnConfigured: Boolean? = null,
    @SerializedName("stun_count") val stunCount: Int? = null,
    @SerializedName("turn_count") val turnCount: Int? = null,
    @SerializedName("production_ready") val productionReady: Boolean? = null,
    val note: String? = null
)
