/*
 * Body carrying email, purpose, phone and device fields, all optional, with device keys written as
 * snake_case JSON.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class EmailBody(
    val email: String? = null,
    val purpose: String? = null,
    val phone: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("device_label") val deviceLabel: String? = null,
)
