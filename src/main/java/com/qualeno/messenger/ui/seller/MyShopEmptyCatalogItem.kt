/*
 * Draws the empty-catalog block shown as a lazy list item: a title, a hint explaining the
 * emptiness, then an add button or a pointer to the + button. Every input is a MutableState read
 * inside the composable, so a change to any of them recomposes this item. The only state it writes
 * is showAdd, which the button sets to true.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.CatalogDto

/**
 * Holds the state objects themselves rather than their values, so the current values are read on
 * each recomposition.
 */
internal class MyShopEmptyCatalogItem(private val businessProfileType: MutableState<String>,
    private val catalogs: MutableState<List<CatalogDto>>,
    private val filter: MutableState<String>,
    private val catalogFilterEmptyHint: MutableState<String?>,
    private val canAddListings: MutableState<Boolean>,
    private val approvalStatus: MutableState<String?>,
    private val catalogEmptyActionHint: MutableState<String?>,
    private val catalogEmptyHint: MutableState<String?>,
    private val showShopExtras: MutableState<Boolean>,
    private val showAdd: MutableState<Boolean>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 48.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only the exact value "freelancer" gets the services wording; any other profile type
            // gets the product title.
            Text(
                text = if (businessProfileType.value == "freelancer") "No services yet" else "Catalog contains no products",
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center
            )
            // Explains why the list is empty and what the seller can do next
            val s = if (catalogs.value.isNotEmpty() && filter.value != "all") {
                // Checked first, so with catalogs loaded and a filter such as "sale", this filter
                // hint wins even when adding is locked.
                catalogFilterEmptyHint.value
                    ?: "No listings match this filter. Try All, or add a product/service."
            } else if (!canAddListings.value && approvalStatus.value == "pending") {
                "Waiting for admin approval before you can add items."
            } else if (!canAddListings.value) {
                "Product add is locked until your shop is approved and enabled."
            } else if (businessProfileType.value == "freelancer") {
                // Freelancers skip catalogEmptyHint and fall back straight to the fixed services
                // text.
                catalogEmptyActionHint.value
                    ?: "Tap + to add a service with price for the Services hub."
            } else {
                // The action hint takes priority, and the fixed text is used only when both hints
                // are null.
                catalogEmptyActionHint.value
                    ?: catalogEmptyHint.value
                    ?: "Add products in ShopBridge — not Meta Business Suite. Tap + to start."
            }
            // Always shown, because every branch above ends in non-null text.
            Text(
                text = s,
                modifier = Modifier.padding(horizontal = 24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
            // A freelancer who is allowed to add always gets the button, whatever showShopExtras
            // holds.
            if (canAddListings.value && (showShopExtras.value || businessProfileType.value == "freelancer")) {
                Spacer(modifier = Modifier.height(12.dp))
                Button(
                    onClick = remember { { showAdd.value = true } },
                    content = {
                        Text(if (businessProfileType.value == "freelancer") "Add service" else "Add product")
                    }
                )
            } else if (canAddListings.value && businessProfileType.value != "freelancer") {
                // Reached only by non-freelancers who can add while shop extras are hidden.
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Use the + button to add a product",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
