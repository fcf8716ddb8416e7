package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** A request for quotes as returned by the API; every field is null when its key is missing. */
data class RfqDto(
    val uuid: String? = null,
    val title: String? = null,
    val type: String? = null,
    val status: String? = null,
    val city: String? = null,
    val description: String? = null,
    val category: RfqCategoryDto? = null,
    val quantity: Double? = null,
    val unit: String? = null,
    val brand: String? = null,
    val model: String? = null,
    val condition: String? = null,
    @SerializedName("service_mode") val serviceMode: String? = null,
    val specs: String? = null,
    @SerializedName("delivery_notes") val deliveryNotes: String? = null,
    val currency: String? = null,
    @SerializedName("budget_min") val budgetMin: Double? = null,
    @SerializedName("budget_max") val budgetMax: Double? = null,
    val images: List<String>? = null,
    val quotes: List<RfqQuoteDto>? = null,
    @SerializedName("quotes_count") val quotesCount: Int? = null,
    @SerializedName("accepted_quote") val acceptedQuote: RfqQuoteDto? = null,
    @SerializedName("is_mine") val isMine: Boolean? = null,
    @SerializedName("invite_code") val inviteCode: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
