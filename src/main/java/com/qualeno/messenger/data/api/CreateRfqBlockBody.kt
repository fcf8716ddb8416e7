/*
 * Gson request body with a required duration, and an optional user id and RFQ uuid.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CreateRfqBlockBody(
    @SerializedName("user_id") val userId: Long? = null,
    @SerializedName("rfq_uuid") val rfqUuid: String? = null,
    val duration: String,
)
