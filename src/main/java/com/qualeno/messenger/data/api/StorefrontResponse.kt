/*
 * Response body with a business and a catalog count, both nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StorefrontResponse(
    val business: BusinessDto?,
    @SerializedName("catalogs_count") val catalogsCount: Int?,
)
