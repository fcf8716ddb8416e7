/*
 * Wraps one catalog item under an item key, typed as non-null.
 */
package com.qualeno.messenger.data.api

data class MarketplaceItemWrap(val item: CatalogDto)
