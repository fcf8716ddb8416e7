/*
 * Immutable location value where country and city are required, while town, sub-town and area may
 * be null.
 */
package com.qualeno.messenger.data

data class LastServicesPath(
    val countryCode: String,
    val city: String,
    val town: String?,
    val subTown: String?,
    val area: String?,
)
