/*
 * Community event record whose fields are all nullable with null defaults, so absent values stay
 * null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CommunityEventDto(
    val uuid: String? = null,
    val title: String? = null,
    val description: String? = null,
    @SerializedName("starts_at") val startsAt: String? = null,
    val location: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
