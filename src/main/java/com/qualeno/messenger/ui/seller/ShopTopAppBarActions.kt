/*
 * Builds the seller top bar's action buttons, and non-sellers see none of them. Customers, Orders
 * and Insights call the passed-in callbacks. Marketing links and Bookings only set shared flags to
 * true, so it falls to whatever reads those flags to react.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ShopTopAppBarActions(
    private val resolvedCatalogueUrl: String?,
    private val onOpenCustomers: () -> Unit,
    private val onOpenOrders: () -> Unit,
    private val onOpenInsights: () -> Unit,
    private val isSeller: MutableState<Boolean>,
    private val showCatalogueLink: MutableState<Boolean>,
    private val showServiceBookings: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading isSeller here makes the whole row redraw when the flag flips.
        if (isSeller.value) {
        // A null, empty or whitespace-only catalogue URL hides Marketing links.
        if (!resolvedCatalogueUrl.isNullOrBlank()) {
            TextButton(onClick = { showCatalogueLink.value = true }) {
                Text("Marketing links")
            }
        }
        TextButton(onClick = onOpenCustomers) { Text("Customers") }
        TextButton(onClick = onOpenOrders) { Text("Orders") }
        TextButton(onClick = { showServiceBookings.value = true }) { Text("Bookings") }
        TextButton(onClick = onOpenInsights) { Text("Insights") }
    }
    }
}
