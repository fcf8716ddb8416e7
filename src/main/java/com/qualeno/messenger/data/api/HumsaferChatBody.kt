/*
 * Request payload naming the peer user, sent as peer_user_uuid in JSON.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class HumsaferChatBody(
    @SerializedName("peer_user_uuid") val peerUserUuid: String? = null,
)
