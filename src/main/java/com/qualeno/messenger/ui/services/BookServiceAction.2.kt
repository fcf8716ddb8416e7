package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.CatalogDto

/** Book service click. */
private class BookServiceAction(
    private val onBookService: (CatalogDto) -> Unit,
    private val svc: CatalogDto,
) : () -> Unit {
    /**
     * svc is fixed at construction, so each row books its own service.
     */
    override fun invoke() {
        onBookService(svc)
    }
}
