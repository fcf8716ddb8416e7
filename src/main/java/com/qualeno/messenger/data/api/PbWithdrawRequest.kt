/*
 * Body of a withdrawal request, carrying only an optional note that defaults to null.
 */
package com.qualeno.messenger.data.api

data class PbWithdrawRequest(
    val note: String? = null,
)
