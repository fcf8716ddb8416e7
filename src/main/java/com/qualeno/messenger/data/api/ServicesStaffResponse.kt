/*
 * Gson model of a staff listing: staff entries reuse BusinessDto, with optional meta and hint
 * text.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServicesStaffResponse(
    val staff: List<BusinessDto> = emptyList(),
    val meta: MetaDto? = null,
    val message: String? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null
)
