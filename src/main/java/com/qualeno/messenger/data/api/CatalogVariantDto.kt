/*
 * Maps a catalog variant from JSON, reading sale_price and stock_qty from snake_case keys; absent
 * keys leave fields null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CatalogVariantDto(
    val key: String? = null,
    val name: String? = null,
    val label: String? = null,
    val price: Double? = null,
    @SerializedName("sale_price") val salePrice: Double? = null,
    @SerializedName("stock_qty") val stockQty: Int? = null,
)
