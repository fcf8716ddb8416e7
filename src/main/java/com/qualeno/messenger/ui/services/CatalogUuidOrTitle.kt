package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.CatalogDto

/** Item key: uuid, else title, else empty. */
private object CatalogUuidOrTitle : (CatalogDto) -> String {
    /**
     * Without a uuid, two items with the same title give equal keys.
     */
    override fun invoke(it: CatalogDto) = it.uuid ?: it.title.orEmpty()
}
