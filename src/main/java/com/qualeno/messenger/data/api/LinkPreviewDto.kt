/*
 * Carries one link preview read from JSON by Gson, with image_url and site_name mapped to
 * camelCase fields.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class LinkPreviewDto(
    val url: String? = null,
    val title: String? = null,
    val description: String? = null,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("site_name") val siteName: String? = null
)
