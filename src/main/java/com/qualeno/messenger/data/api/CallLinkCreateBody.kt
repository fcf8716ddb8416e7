/*
 * Holds optional settings for creating a call link; every field defaults to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CallLinkCreateBody(
    @SerializedName("media_mode") val mediaMode: String? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    val kind: String? = null,
    @SerializedName("expires_in") val expiresIn: String? = null,
    val note: String? = null,
)
