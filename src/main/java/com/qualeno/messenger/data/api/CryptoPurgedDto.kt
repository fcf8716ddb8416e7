/*
 * Response shape with an optional message plus nullable device_keys and sessions integers.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CryptoPurgedDto(
    val message: String? = null,
    @SerializedName("device_keys") val deviceKeys: Int? = null,
    val sessions: Int? = null,
)
