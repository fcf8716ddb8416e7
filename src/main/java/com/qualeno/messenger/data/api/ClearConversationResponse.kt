/*
 * Gson-mapped reply to a clear-conversation request; SerializedName binds the snake_case keys, and
 * every field defaults to null, so missing keys read as null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ClearConversationResponse(
    val message: String? = null,
    @SerializedName("cleared_before_id") val clearedBeforeId: Long? = null,
    @SerializedName("cleared_for_me") val clearedForMe: Boolean? = null,
    @SerializedName("delete_media_hint") val deleteMediaHint: Boolean? = null,
    @SerializedName("keep_starred_hint") val keepStarredHint: Boolean? = null,
    val note: String? = null
)
