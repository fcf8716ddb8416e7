/*
 * Maps each catalog to its uuid string; null uuids all share one key.
 */
package com.qualeno.messenger.ui.seller

import com.qualeno.messenger.data.api.CatalogDto

internal object CatalogUuidKey : Function1<CatalogDto, String> {
    override operator fun invoke(it: CatalogDto): String {
        return it.uuid ?: ""
    }
}
