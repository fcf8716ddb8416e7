/*
 * Gson request body with a required phone; name and device_id default to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RegisterPhoneBody(
    val phone: String,
    val name: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
)
