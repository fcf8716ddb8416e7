/*
 * Returns a catalog item's uuid, or an empty string when it is null.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.CatalogDto

private object CatalogUuidKey : (CatalogDto) -> String {
    override fun invoke(item: CatalogDto): String = item.uuid ?: ""
}
