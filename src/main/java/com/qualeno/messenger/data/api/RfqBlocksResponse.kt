package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Ответ со списком блокировок RFQ и вариантами длительности. */
data class RfqBlocksResponse(
    val blocks: List<RfqBlockDto>? = null,
    val count: Int? = null,
    val empty: Boolean? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    val durations: List<RfqBlockDurationDto>? = null,
    val message: String? = null,
)
