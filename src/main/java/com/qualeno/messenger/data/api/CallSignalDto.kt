/*
 * One parsed call signal; every field is nullable, so absent JSON keys read as null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CallSignalDto(
    val id: Long?,
    val type: String?,
    @SerializedName("sender_id") val senderId: Long?,
    val payload: Map<String, Any>?
)
