/*
 * Request body for blocking; every target key and the duration are optional and sent under
 * snake_case JSON names.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BlockBody(
    @SerializedName("user_id") val userId: Long? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    @SerializedName("rfq_uuid") val rfqUuid: String? = null,
    val duration: String? = null,
)
