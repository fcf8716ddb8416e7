/*
 * Reply that wraps an optional message and optional transfer code details.
 */
package com.qualeno.messenger.data.api

data class TransferCodeResponse(
    val message: String? = null,
    val transfer: TransferCodeDto? = null
)
