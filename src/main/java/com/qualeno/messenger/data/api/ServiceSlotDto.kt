/*
 * Holds one slot parsed by Gson; starts_at stays an unparsed String, and each field is null when
 * its key is absent.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServiceSlotDto(
    val uuid: String? = null,
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("duration_minutes") val durationMinutes: Int? = null,
    val available: Boolean? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
)
