/*
 * Holds a friendship's id, status and favorite flag without peer details, all nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class FriendshipMiniDto(
    val id: Long?,
    val status: String?,
    @SerializedName("is_favorite")
    val isFavorite: Boolean? = null,
)
