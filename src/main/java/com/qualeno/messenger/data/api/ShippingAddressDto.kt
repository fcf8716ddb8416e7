/*
 * Holds one shipping address, and every field is nullable with a null default.
 */
package com.qualeno.messenger.data.api

data class ShippingAddressDto(
    val id: String? = null,
    val name: String? = null,
    val line1: String? = null,
    val city: String? = null,
    val message: String? = null,
)
