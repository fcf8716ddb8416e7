/*
 * Request body that names a device and says whether its device keys are included; Gson writes both
 * fields under the snake_case keys given.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PurgeDeviceSessionsBody(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("include_device_keys") val includeDeviceKeys: Boolean? = true,
)
