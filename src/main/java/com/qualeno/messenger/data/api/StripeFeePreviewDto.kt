/*
 * Holds only an optional fee label, read from the fee_label key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StripeFeePreviewDto(
    @SerializedName("fee_label") val feeLabel: String? = null,
)
