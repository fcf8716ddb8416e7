/*
 * Holds an Rfq post being composed as mostly string fields, with defaults for an empty form, plus
 * an optional category and lists of image URLs and documents. It also builds a short location
 * label.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.RfqDocumentDto

/**
 * Quantity, budget bounds and duration are kept as strings, so nothing here parses or checks them.
 */
data class RfqPostDraft(
    val title: String = "",
    val description: String = "",
    val type: String = "product",
    val quantity: String = "1",
    val unit: String = "pcs",
    val brand: String = "",
    val model: String = "",
    val specs: String = "",
    val condition: String = "any",

    val budgetMin: String = "",
    val budgetMax: String = "",
    val currency: String = "AED",

    val countryCode: String = "",
    val city: String = "",
    val area: String = "",

    val deadline: String = "",
    val preferredDate: String = "",
    val deliveryNotes: String = "",

    val visibility: String = "public",
    val serviceMode: String = "either",
    val durationHours: String = "",

    val categoryId: Long? = null,
    val categoryName: String = "",

    val imageUrls: List<String> = emptyList(),
    val docs: List<RfqDocumentDto> = emptyList(),
) {
    /**
     * Trims each part, upper-cases the country code, drops blank parts and joins the rest with " ·
     * ". For example " ae", "Dubai", "" gives "AE · Dubai", and all-blank input gives "Set
     * location".
     */
    fun locationLabel(): String =
        listOfNotNull(
            countryCode.trim().uppercase().ifBlank { null },
            city.trim().ifBlank { null },
            area.trim().ifBlank { null },
        ).joinToString(" · ").ifBlank { "Set location" }
}
