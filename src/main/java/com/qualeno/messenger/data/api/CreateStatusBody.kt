/*
 * Request body for posting a status: body is required, and type defaults to "text".
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CreateStatusBody(
    val type: String = "text",
    val body: String,
    @SerializedName("bg_color") val bgColor: String? = null,
    @SerializedName("font_style") val fontStyle: Int? = null,
)
