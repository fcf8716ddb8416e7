/*
 * Wraps a list of shipping addresses with a default address id and optional hint and message
 * strings.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * The annotated properties map snake_case JSON keys onto camelCase names, and addresses defaults
 * to an empty list.
 */
data class ShippingAddressesResponse(
    val addresses: List<ShippingAddressDto> = emptyList(),
    @SerializedName("default_id") val defaultId: String? = null,
    @SerializedName("address_honesty") val addressHonesty: String? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    @SerializedName("retry_hint") val retryHint: String? = null,
    val message: String? = null,
)
