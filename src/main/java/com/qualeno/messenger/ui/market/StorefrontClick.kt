/*
 * Click handler that opens the storefront with the business uuid and name, using "Shop" when the
 * name is null.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.CatalogDto

private class StorefrontClick(
  private val onOpenStorefront: (String, String) -> Unit,
  private val bizUuid: String,
  private val listing: CatalogDto,
) : () -> Unit {
  override fun invoke() {
    onOpenStorefront(bizUuid, listing.businessName ?: "Shop")
  }
}
