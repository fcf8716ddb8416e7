/*
 * Carries address fields as JSON, with country_code and make_default mapped through
 * SerializedName; each field defaults to null, so callers set only the parts they have.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ShippingAddressBody(
    val name: String? = null,
    val phone: String? = null,
    val line1: String? = null,
    val line2: String? = null,
    val city: String? = null,
    val area: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    val notes: String? = null,
    @SerializedName("make_default") val makeDefault: Boolean? = null,
    val text: String? = null
)
