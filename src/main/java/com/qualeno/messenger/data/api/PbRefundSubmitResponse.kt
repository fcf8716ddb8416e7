/*
 * Carries an optional message and an optional refund; either may be null.
 */
package com.qualeno.messenger.data.api

data class PbRefundSubmitResponse(
    val message: String? = null,
    val refund: PbRefundDto? = null,
)
