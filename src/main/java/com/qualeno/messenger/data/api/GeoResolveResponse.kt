/*
 * Pairs an optional resolved hit with a nullable empty flag.
 */
package com.qualeno.messenger.data.api

data class GeoResolveResponse(
    val resolved: GeoResolveHitDto? = null,
    val empty: Boolean? = null,
)
