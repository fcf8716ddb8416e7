/*
 * Short description of a cycle; period_start and period_end are kept as raw strings and are not
 * parsed.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbCycleBriefDto(
    val uuid: String? = null,
    val label: String? = null,
    @SerializedName("period_start") val periodStart: String? = null,
    @SerializedName("period_end") val periodEnd: String? = null,
)
