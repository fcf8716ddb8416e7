/*
 * Request body for claiming a link code; the optional device fields are sent under snake_case
 * keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ClaimLinkCodeBody(
    val code: String,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    val platform: String? = null,
)
