/*
 * Request body for a new group: a title, plus members listed by phone and by peer id.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CreateGroupBody(
    val title: String,
    @SerializedName("member_phones") val memberPhones: List<String> = emptyList(),
    @SerializedName("member_peer_ids") val memberPeerIds: List<Long> = emptyList(),
)
