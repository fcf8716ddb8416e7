/*
 * Checkout request fields, all nullable and null by default, so callers set only the ones they
 * need; SerializedName maps each to its snake_case JSON key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CartCheckoutBody(
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    @SerializedName("address_id") val addressId: String? = null,
    @SerializedName("catalog_uuid") val catalogUuid: String? = null,
    @SerializedName("pay_now") val payNow: Boolean? = null
)
