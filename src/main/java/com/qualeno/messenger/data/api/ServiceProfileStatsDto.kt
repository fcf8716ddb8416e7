/*
 * Holds two counters parsed by Gson from snake_case JSON keys; either is null when its key is
 * absent.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServiceProfileStatsDto(
    @SerializedName("appointments_completed") val appointmentsCompleted: Int? = null,
    @SerializedName("clients_served") val clientsServed: Int? = null,
)
