/*
 * Holds one channel post read from JSON, with SerializedName mapping snake_case keys to fields;
 * every field is nullable and defaults to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ChannelPostDto(
    val uuid: String? = null,
    val body: String? = null,
    @SerializedName("my_reaction") val myReaction: String? = null,
    val channel: ChannelDto? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("views_count") val viewsCount: Int? = null,
    @SerializedName("is_pinned") val isPinned: Boolean? = null,
    @SerializedName("media_url") val mediaUrl: String? = null,
    val reactions: Map<String, Int>? = null,
    @SerializedName("reactions_count") val reactionsCount: Int? = null,
)
