/*
 * Forwards a listing's title and uuid, either possibly null, to the share callback.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.CatalogDto

internal class ShareListingClick(
    private val shareListing: (String?, String?) -> Unit,
    private val item: CatalogDto
) : Function0<Unit> {
  override fun invoke() {
    shareListing(item.title, item.uuid)
  }
}
