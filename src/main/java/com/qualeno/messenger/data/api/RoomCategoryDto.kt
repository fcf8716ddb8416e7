/*
 * Describes one room category; count and room_count are separate nullable fields, each null when
 * its key is missing.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RoomCategoryDto(
    val key: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val slug: String? = null,
    @SerializedName("icon_key") val iconKey: String? = null,
    val count: Int? = null,
    @SerializedName("room_count") val roomCount: Int? = null,
)
