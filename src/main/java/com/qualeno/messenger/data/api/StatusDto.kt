/*
 * Describes one status as Gson decodes it from JSON, mapping snake_case keys such as media_url
 * onto camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so any key absent from the payload reads as null, and author holds a
 * nested user object.
 */
data class StatusDto(
    val uuid: String?,
    val type: String?,
    val body: String?,
    @SerializedName("media_url") val mediaUrl: String?,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("view_count") val viewCount: Int? = null,
    @SerializedName("viewed_by_me") val viewedByMe: Boolean? = null,
    val author: MessengerUserDto? = null,
    val title: String? = null,
    val artist: String? = null,
    @SerializedName("cover_url") val coverUrl: String? = null,
    @SerializedName("link_url") val linkUrl: String? = null,
    @SerializedName("bg_color") val bgColor: String? = null,
    @SerializedName("font_style") val fontStyle: Int? = null,
)
