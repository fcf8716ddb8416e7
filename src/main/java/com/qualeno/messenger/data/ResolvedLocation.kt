/*
 * Holds a resolved city with an optional country code, area and coordinates.
 */
package com.qualeno.messenger.data

data class ResolvedLocation(
  val city: String,
  val countryCode: String?,
  val area: String? = null,
  val latitude: Double? = null,
  val longitude: Double? = null,
)
