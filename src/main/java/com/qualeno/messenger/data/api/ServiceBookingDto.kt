/*
 * Gson-mapped shape of one service booking returned by the server. It carries the start and end
 * times and the duration, a status with its display label and the statuses it may move to next,
 * and the location. It also holds deposit, total and balance amounts in one currency.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so any key missing from the JSON stays null.
 */
data class ServiceBookingDto(
    val uuid: String? = null,
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    @SerializedName("duration_minutes") val durationMinutes: Int? = null,
    val status: String? = null,
    @SerializedName("status_label") val statusLabel: String? = null,
    val title: String? = null,
    @SerializedName("service_title") val serviceTitle: String? = null,
    @SerializedName("booking_number") val bookingNumber: String? = null,
    val area: String? = null,
    val city: String? = null,
    @SerializedName("deposit_amount") val depositAmount: Double? = null,
    @SerializedName("deposit_percent") val depositPercent: Int? = null,
    val amount: Double? = null,
    @SerializedName("balance_due") val balanceDue: Double? = null,
    val currency: String? = null,
    @SerializedName("payment_status") val paymentStatus: String? = null,
    @SerializedName("next_statuses") val nextStatuses: List<String>? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    val message: String? = null
)
