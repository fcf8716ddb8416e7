/*
 * Optional call, message and push-ring details, each defaulting to null; JSON key push_ring maps
 * to pushRing.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CallWrap(
    val call: CallDto? = null,
    val message: String? = null,
    @SerializedName("push_ring") val pushRing: CallPushRingDto? = null
)
