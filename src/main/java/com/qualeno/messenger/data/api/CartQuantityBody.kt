/*
 * Quantity update body: quantity is required, while variant_key may stay null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CartQuantityBody(
    val quantity: Int,
    @SerializedName("variant_key") val variantKey: String? = null,
)
