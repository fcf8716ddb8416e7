/*
 * Response listing allocations, defaulting to an empty list, plus optional hint and honesty
 * strings.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbAllocationsResponse(
    val allocations: List<PbAllocationDto> = emptyList(),
    @SerializedName("empty_hint")
    val emptyHint: String? = null,
    val honesty: String? = null,
)
