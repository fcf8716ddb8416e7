/*
 * Request body holding a single top-up amount as a Double.
 */
package com.qualeno.messenger.data.api

data class TopUpBody(
    val amount: Double
)
