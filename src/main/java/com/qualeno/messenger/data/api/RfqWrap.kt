package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Response envelope carrying an RFQ and the flags of the action applied to it. */
data class RfqWrap(
    val rfq: RfqDto? = null,
    val created: Boolean? = null,
    val updated: Boolean? = null,
    val cancelled: Boolean? = null,
    val reopened: Boolean? = null,
    val hidden: Boolean? = null,
    val deleted: Int? = null,
    @SerializedName("rfq_uuid") val rfqUuid: String? = null,
    val message: String? = null,
)
