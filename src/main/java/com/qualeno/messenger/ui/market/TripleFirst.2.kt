package com.qualeno.messenger.ui.market

/**
 * Takes the first element, the same field OpenListingClick hands to onOpenListing.
 */
internal val TripleFirst: (Triple<String, String, String>) -> String = { it.first }
