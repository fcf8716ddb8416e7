/*
 * Claim reply with an optional message, restore details and an untyped snapshot map.
 */
package com.qualeno.messenger.data.api

data class TransferClaimResponse(
    val message: String? = null,
    val restore: TransferRestoreDto? = null,
    val snapshot: Map<String, Any?>? = null
)
