/*
 * Community event payload where only title is required; Gson writes startsAt under the JSON key
 * starts_at.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CommunityEventBody(
    val title: String,
    val description: String? = null,
    @SerializedName("starts_at") val startsAt: String? = null,
    val location: String? = null,
)
