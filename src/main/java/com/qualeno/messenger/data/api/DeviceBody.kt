/*
 * Request body carrying a required device token, with platform defaulting to "android" and the
 * other fields optional.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class DeviceBody(
    val token: String,
    val platform: String = "android",
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("device_uuid") val deviceUuid: String? = null,
    val name: String? = null,
)
