package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.CatalogDto

/**
 * Binds one catalog item to the booking callback as a no-argument click handler.
 */
private class BookServiceAction(
    private val onBookService: (CatalogDto) -> Unit,
    private val item: CatalogDto,
) : () -> Unit {
    override fun invoke() {
        onBookService(item)
    }
}
