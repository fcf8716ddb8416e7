/*
 * Holds one parsed GIF result; each field stays null when its JSON key is missing.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class GifResultDto(
    val id: String? = null,
    val title: String? = null,
    val url: String? = null,
    @SerializedName("preview_url") val previewUrl: String? = null,
    val u: String? = null,
)
