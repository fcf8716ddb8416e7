/*
 * Holds one friendship record with its status, direction, favorite flag and nested peer, all
 * nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class FriendshipDto(
    val id: Long?,
    val status: String?,
    val direction: String?,
    @SerializedName("is_favorite")
    val isFavorite: Boolean? = null,
    val peer: FriendPeerDto?,
)
