package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Device registration JSON response (snake_case from server). */
data class DeviceRegisterResponse(
    val message: String? = null,
    @SerializedName("push_honesty") val pushHonesty: PushHonestyDto? = null,
)
