/*
 * Quote submission payload; every field is nullable and defaults to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SubmitRfqQuoteBody(
    val amount: Double? = null,
    val currency: String? = null,
    @SerializedName("eta_days") val etaDays: Int? = null,
    val note: String? = null,
    @SerializedName("invite_code") val inviteCode: String? = null,
)
