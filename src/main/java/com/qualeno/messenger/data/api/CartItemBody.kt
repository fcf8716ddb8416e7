/*
 * Cart item request body for Gson, where annotated properties map to snake_case JSON keys and
 * every field defaults to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CartItemBody(
    @SerializedName("catalog_uuid") val catalogUuid: String? = null,
    val quantity: Int? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    @SerializedName("address_id") val addressId: String? = null,
    @SerializedName("variant_key") val variantKey: String? = null,
)
