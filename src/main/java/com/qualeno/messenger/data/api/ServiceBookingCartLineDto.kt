/*
 * Holds one booking line read from JSON through Gson, with SerializedName mapping snake_case keys;
 * every field is nullable, so a missing key leaves null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServiceBookingCartLineDto(
    @SerializedName("line_id") val lineId: String? = null,
    @SerializedName("service_title") val serviceTitle: String? = null,
    @SerializedName("business_name") val businessName: String? = null,
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("deposit_percent") val depositPercent: Int? = null,
    @SerializedName("deposit_amount") val depositAmount: Double? = null,
    val currency: String? = null,
    val message: String? = null,
)
