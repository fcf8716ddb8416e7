/*
 * Wraps an optional nested result and a top-level message, each null when absent.
 */
package com.qualeno.messenger.data.api

data class UniversalCheckoutResponse(
    val result: UniversalCheckoutResultDto? = null,
    val message: String? = null,
)
