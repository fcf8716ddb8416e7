/*
 * Holds two nullable counts, for device keys and for sessions; only the first needs a mapped
 * snake_case key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PurgeDeviceSessionsPurged(
    @SerializedName("device_keys") val deviceKeys: Int? = null,
    val sessions: Int? = null,
)
