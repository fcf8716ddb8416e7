/*
 * Request body for booking a package; every field is nullable, and two use snake_case JSON names.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServicesPackageBookBody(
    @SerializedName("package_slug") val packageSlug: String? = null,
    @SerializedName("session_count") val sessionCount: Int? = null,
    val role: String? = null,
    val page: String? = null,
)
