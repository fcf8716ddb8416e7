/*
 * Trip creation payload: title and both cities must be given, seats defaults to one, and date and
 * notes default to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class HumsaferCreateTripBody(
    val title: String,
    @SerializedName("from_city") val fromCity: String,
    @SerializedName("to_city") val toCity: String,
    @SerializedName("travel_date") val travelDate: String? = null,
    val seats: Int? = 1,
    val notes: String? = null,
)
