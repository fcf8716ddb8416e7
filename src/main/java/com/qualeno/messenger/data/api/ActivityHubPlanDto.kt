/*
 * Describes one plan as Gson reads it: identity, price in its own currency and in USD, history
 * days, device cap, type and feature names.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null.
 */
data class ActivityHubPlanDto(
    val uuid: String? = null,
    val slug: String? = null,
    val name: String? = null,
    val price: Double? = null,
    val currency: String? = null,
    @SerializedName("price_usd")
    val priceUsd: Double? = null,
    @SerializedName("history_days")
    val historyDays: Int? = null,
    @SerializedName("max_devices")
    val maxDevices: Int? = null,
    @SerializedName("plan_type")
    val planType: String? = null,
    val features: List<String>? = null,
)
