/*
 * Request options for clearing a conversation; by default media is not deleted and starred items
 * are kept.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ClearConversationBody(
    @SerializedName("delete_media") val deleteMedia: Boolean = false,
    @SerializedName("keep_starred") val keepStarred: Boolean = true,
    val uuids: String? = null,
    val confirm: Boolean? = null,
)
