/*
 * Gson-parsed server reply whose passkey request options stay a raw JSON string.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PasskeyOptionsResponse(
    val message: String? = null,
    @SerializedName("request_json")
    val requestJson: String? = null,
    @SerializedName("rp_id")
    val rpId: String? = null,
)
