/*
 * Request body with two optional fields, sent under the keys device_label and exclude_token
 * through SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class NewDeviceNotifyBody(
    @SerializedName("device_label") val deviceLabel: String? = null,
    @SerializedName("exclude_token") val excludeToken: String? = null
)
