/*
 * Click handler that passes its fixed catalogue item to onBookService each time it is invoked.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.CatalogDto

private class BookServiceClick(
    private val onBookService: (CatalogDto) -> Unit,
    private val bookTarget: CatalogDto
) : () -> Unit {
    override fun invoke() {
        onBookService(bookTarget)
    }
}
