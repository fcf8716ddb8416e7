package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.CatalogDto

/** List key for catalog rows: uuid, else title, else empty. */
internal object CatalogUuidKey : (CatalogDto) -> String {

  /**
   * Rows with no uuid and the same title share a key, as do rows with neither.
   */
  override fun invoke(catalog: CatalogDto): String =

    catalog.uuid ?: catalog.title ?: ""

}
