/*
 * Carries a parsed title, price, currency, type and confidence, each of which may be null.
 */
package com.qualeno.messenger.data.api

data class SmartParsedDto(
    val title: String?,
    val price: Double?,
    val currency: String?,
    val type: String?,
    val confidence: Double?,
)
