/*
 * Starred message decoded by Gson; snake_case keys map through SerializedName, and other
 * properties match their JSON names.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StarredMessageDto(
    val id: Long? = null,
    val uuid: String? = null,
    val body: String? = null,
    val type: String? = null,
    @SerializedName("media_url") val mediaUrl: String? = null,
    val payload: CatalogMessagePayload? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
