/*
 * Binds one catalog entry to a booking callback, as a no-argument action.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.CatalogDto

internal class BookServiceAction(

    private val onBookService: (CatalogDto) -> Unit,

    private val svc: CatalogDto,

) : () -> Unit {

  override fun invoke() {

    onBookService(svc)

  }

}
