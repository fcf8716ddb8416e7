/*
 * Sync reply body read by Gson; every part is nullable, so a missing key leaves it null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SyncResponse(
    val conversations: SyncConversationPage? = null,
    val messages: SyncMessagePage? = null,
    @SerializedName("next_cursor") val nextCursor: String? = null,
    val meta: MetaDto? = null,
    val message: String? = null
)
