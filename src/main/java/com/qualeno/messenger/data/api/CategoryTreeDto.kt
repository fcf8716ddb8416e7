/*
 * Holds one category together with its direct children, as parsed from JSON by Gson.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CategoryTreeDto(
    val id: Long? = null,
    val uuid: String? = null,
    val slug: String? = null,
    val name: String? = null,
    @SerializedName("parent_id") val parentId: Long? = null,
    val hub: String? = null,
    val audiences: List<String>? = null,
    val children: List<CategoryDto> = emptyList(),
    @SerializedName("logo_emoji") val logoEmoji: String? = null,
)
