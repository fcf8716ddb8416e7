/*
 * Request body for creating an RFQ in which every field is optional; @SerializedName maps the
 * camelCase properties to snake_case JSON keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, null properties are left out of the JSON, so a caller can send
 * only the fields it sets. Images are plain strings, documents are RfqDocumentDto objects, and the
 * budget bounds and duration hours are Doubles.
 */
data class CreateRfqBody(
    val type: String? = null,
    val title: String? = null,
    val description: String? = null,
    val quantity: Int? = null,
    @SerializedName("budget_min") val budgetMin: Double? = null,
    @SerializedName("budget_max") val budgetMax: Double? = null,
    val currency: String? = null,
    @SerializedName("category_id") val categoryId: Long? = null,
    val city: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    @SerializedName("deadline_at") val deadlineAt: String? = null,
    val status: String? = null,
    val unit: String? = null,
    val brand: String? = null,
    val model: String? = null,
    val specs: String? = null,
    val condition: String? = null,
    @SerializedName("delivery_notes") val deliveryNotes: String? = null,
    @SerializedName("preferred_date") val preferredDate: String? = null,
    val visibility: String? = null,
    @SerializedName("service_mode") val serviceMode: String? = null,
    @SerializedName("duration_hours") val durationHours: Double? = null,
    val images: List<String>? = null,
    val documents: List<RfqDocumentDto>? = null,
    val path: String? = null,
)
