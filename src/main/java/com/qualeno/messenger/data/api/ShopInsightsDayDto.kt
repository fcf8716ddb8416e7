/*
 * Holds one day's date, bar, order count and revenue, each nullable.
 */
package com.qualeno.messenger.data.api

data class ShopInsightsDayDto(
    val date: String? = null,
    val bar: Double? = null,
    val orders: Int? = null,
    val revenue: Double? = null,
)
