/*
 * Holds one peer payment record as Gson reads it from the server's JSON. Snake_case keys map to
 * properties through SerializedName, and keys without the annotation must match the property name
 * exactly. Every property is nullable with a null default, so an absent key leaves null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Amounts come both as a raw amount with currency and as ready-made labels, and receipt lines come
 * as nested objects. The can flags are nullable Booleans, so a check such as canPay == true treats
 * a missing flag as false.
 */
data class PeerPaymentDto(
    val uuid: String? = null,
    val amount: Double? = null,
    val currency: String? = null,
    val kind: String? = null,
    val direction: String? = null,
    @SerializedName("amount_label") val amountLabel: String? = null,
    @SerializedName("signed_amount_label") val signedAmountLabel: String? = null,
    @SerializedName("counterpart_name") val counterpartName: String? = null,
    @SerializedName("status_label") val statusLabel: String? = null,
    @SerializedName("direction_label") val directionLabel: String? = null,
    @SerializedName("receipt_title") val receiptTitle: String? = null,
    @SerializedName("receipt_summary") val receiptSummary: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("created_at_label") val createdAtLabel: String? = null,
    @SerializedName("rail_label") val railLabel: String? = null,
    val status: String? = null,
    @SerializedName("when_label") val whenLabel: String? = null,
    @SerializedName("can_pay") val canPay: Boolean? = null,
    @SerializedName("can_decline") val canDecline: Boolean? = null,
    @SerializedName("can_cancel") val canCancel: Boolean? = null,
    @SerializedName("honest_disclaimer") val honestDisclaimer: String? = null,
    @SerializedName("receipt_lines") val receiptLines: List<PeerPaymentReceiptLineDto>? = null,
    val note: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("payer_id") val payerId: Long? = null,
    @SerializedName("requester_id") val requesterId: Long? = null,
    val message: String? = null,
)
