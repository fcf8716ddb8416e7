/*
 * Holds one category as Gson parses it from JSON, with every field nullable so missing keys do not
 * fail parsing.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the snake_case keys parent_id, icon_key and logo_emoji onto the camelCase
 * properties.
 */
data class CategoryDto(
    val id: Long?,
    val uuid: String?,
    val slug: String?,
    val name: String?,
    @SerializedName("parent_id") val parentId: Long? = null,
    val hub: String? = null,
    val audiences: List<String>? = null,
    val key: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    @SerializedName("icon_key") val iconKey: String? = null,
    @SerializedName("logo_emoji") val logoEmoji: String? = null,
)
