/*
 * Response holding a message, the device id and a nested PurgeDeviceSessionsPurged with counts;
 * every field is nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PurgeDeviceSessionsResponse(
    val message: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    val purged: PurgeDeviceSessionsPurged? = null,
)
