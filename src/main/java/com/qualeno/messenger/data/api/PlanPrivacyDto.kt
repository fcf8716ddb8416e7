/*
 * Carries a plan's privacy settings as decoded by Gson, with @SerializedName mapping snake_case
 * JSON keys to camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PlanPrivacyDto(
    @SerializedName("secure_flag") val secureFlag: Boolean? = null,
    @SerializedName("no_media_download") val noMediaDownload: Boolean? = null,
    @SerializedName("camera_blur") val cameraBlur: Boolean? = null,
    @SerializedName("soft_wipe") val softWipe: Boolean? = null,
    @SerializedName("one_click_dm") val oneClickDm: Boolean? = null,
    @SerializedName("intro_dm_daily") val introDmDaily: Int? = null,
    @SerializedName("auto_delete") val autoDelete: Boolean? = null,
)
