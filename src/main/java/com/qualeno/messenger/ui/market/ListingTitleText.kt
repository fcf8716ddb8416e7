/*
 * Shows the listing title on one line, ellipsized, or Listing when the listing is null or has no
 * title.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.qualeno.messenger.data.api.CatalogDto

@Composable
internal fun ListingTitleText(listing: CatalogDto?) {
    Text(
        listing?.title ?: "Listing",
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
