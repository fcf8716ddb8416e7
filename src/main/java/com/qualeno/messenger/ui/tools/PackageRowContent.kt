/*
 * Draws one package option as a column: a bold title with a check mark when selected, then a small
 * price line. The price line shows the price against the compare-at price only when a compare
 * price exists and the discount percent is positive; otherwise it shows just the price.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.qualeno.messenger.data.api.LockFolderCloudPackageDto

internal class PackageRowContent(
    private val selected: Boolean,
    private val pkg: LockFolderCloudPackageDto,
) {
    @Composable
    fun RowScope.Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The title prefers label, then sku, then empty text.
            Text(
                text = "${if (selected) "✓ " else ""}${pkg.label ?: pkg.sku ?: ""}",
                fontWeight = FontWeight.SemiBold,
            )
            val compare = pkg.compareAtPrice
            val main = pkg.price
            // A null discountPercent counts as 0, which takes the plain-price branch.
            if (compare != null && (pkg.discountPercent ?: 0) > 0) {
                // A present badge replaces the percent suffix; otherwise e.g. 25 shows as "25%
                // off".
                Text(
                    text = "${"%.2f".format(main)} ${pkg.currency ?: "AED"}  · was ${"%.2f".format(compare)} · ${pkg.badge ?: "${pkg.discountPercent}% off"}",
                    style = MaterialTheme.typography.labelSmall,
                )
            } else {
                // A missing price renders as 0.00 and a missing currency as AED.
                Text("${"%.2f".format(main ?: 0.0)} ${pkg.currency ?: "AED"}", style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
