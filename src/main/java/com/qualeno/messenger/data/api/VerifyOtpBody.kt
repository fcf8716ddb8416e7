/*
 * Request body for checking a one-time code, where only code is required and deviceId is sent as
 * device_id.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class VerifyOtpBody(
    val email: String? = null,
    val code: String,
    val purpose: String? = null,
    val phone: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
)
