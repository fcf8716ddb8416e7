/*
 * Request body holding the target user's id, sent as peer_id.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class FriendRequestBody(
    @SerializedName("peer_id") val peerId: Long,
)
