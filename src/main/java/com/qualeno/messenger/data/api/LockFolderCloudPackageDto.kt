/*
 * One storage package offered for purchase, read from JSON by Gson; compare_at_price and
 * discount_percent map to camelCase fields, and every field is nullable, so missing keys leave
 * null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class LockFolderCloudPackageDto(
    val sku: String? = null,
    val label: String? = null,
    val price: Double? = null,
    val currency: String? = null,
    val gb: Int? = null,
    @SerializedName("compare_at_price") val compareAtPrice: Double? = null,
    @SerializedName("discount_percent") val discountPercent: Int? = null,
    val badge: String? = null,
    val description: String? = null,
    val hint: String? = null,
)
