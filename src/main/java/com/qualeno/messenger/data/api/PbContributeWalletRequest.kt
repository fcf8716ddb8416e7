/*
 * Request body carrying a USD contribution, serialized under the JSON key contribution_usd.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbContributeWalletRequest(
    @SerializedName("contribution_usd") val contributionUsd: Double,
)
