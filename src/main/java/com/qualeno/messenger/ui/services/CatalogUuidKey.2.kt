package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.CatalogDto

/**
 * Lazy list key is the catalog uuid. Entries without one all share the empty-string key.
 */
private object CatalogUuidKey : (CatalogDto) -> Any {
    override fun invoke(
        c: CatalogDto,
    ): Any = c.uuid ?: ""
}
