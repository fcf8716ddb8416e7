/*
 * Wraps a payment's numeric id, which stays null when Gson finds no id key.
 */
package com.qualeno.messenger.data.api

data class ActivityHubPaymentDto(
    val id: Long? = null,
)
