/*
 * Holds an optional industry slug, category id and seller mode.
 */
package com.qualeno.messenger.data

data class LastMarketPath(
    val industrySlug: String?,
    val categoryId: Long?,
    val sellerMode: String?,
)
