/*
 * Waitlist join payload whose fields are all nullable and default to null; Gson uses the
 * SerializedName keys for the three camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServicesWaitlistJoinBody(
    val date: String? = null,
    @SerializedName("package_slug") val packageSlug: String? = null,
    @SerializedName("session_count") val sessionCount: Int? = null,
    val role: String? = null,
    val page: String? = null,
    @SerializedName("business_uuid") val businessUuid: String? = null,
)
