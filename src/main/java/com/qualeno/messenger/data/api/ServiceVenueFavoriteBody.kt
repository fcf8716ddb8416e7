/*
 * Favorite flag for a business on a date, optionally tied to a staff member, serialized with
 * snake_case keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServiceVenueFavoriteBody(
    val date: String? = null,
    @SerializedName("business_uuid") val businessUuid: String? = null,
    val favorite: Boolean? = null,
    @SerializedName("staff_uuid") val staffUuid: String? = null,
)
