/*
 * Gson-mapped request body for placing an order, with snake_case JSON keys set through
 * SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only catalogUuid is required; quantity defaults to 1 and every other field defaults to null.
 */
data class PlaceOrderBody(
    @SerializedName("catalog_uuid") val catalogUuid: String,
    val quantity: Int = 1,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    @SerializedName("affiliate_code") val affiliateCode: String? = null,
    @SerializedName("address_id") val addressId: String? = null,
    @SerializedName("variant_key") val variantKey: String? = null,
)
