package com.qualeno.messenger.ui.services

/**
 * All the advanced filters the user can combine from the filter sheet. Defaults = "no filter"
 * so a fresh state shows everything.
 */
data class CompanyFilterState(
    val openNow: Boolean = false,
    val minRating: Double? = null,
    val verifiedOnly: Boolean = false,
    val offersDeals: Boolean = false,
    val sort: String = "relevance",
    val amenities: Set<String> = emptySet(),
    val bookingOptions: Set<String> = emptySet(),
    val serviceAudience: String? = null,
    val maxPrice: Int? = null,
    val radiusKm: Int? = null, // within N km
    val hasTeam: Boolean = false, // only companies that list team members
    val instantBook: Boolean = false,
    val priceBand: String? = null,
) {
    /** True when the rating floor is at least 4★. */
    val minRating4: Boolean get() = (minRating ?: 0.0) >= 4.0
}
