/*
 * Renders the seller plan card as a Compose column that reads shared MutableState holders, so
 * changes to them recompose the card. A `when` shows one status line, checked in this order: load
 * failure, then plan name with listing usage, then a plain hint, else nothing. A fixed billing
 * note and an upgrade button follow in every case. The button only sets showUpgradePlans to true,
 * leaving whatever observes that flag to show the plans.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Seller plan card body: plan name, listing usage, billing note and the upgrade button.
internal class SellerPlanColumnContent(
    private val sellerPlanLoadFailed: MutableState<Boolean>,
    private val sellerPlanName: MutableState<String?>,
    private val sellerActiveListings: MutableState<Int?>,
    private val sellerMaxListings: MutableState<Int?>,
    private val sellerPlanHint: MutableState<String?>,
    private val showUpgradePlans: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                "Seller plan",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge
            )
            // Branch order sets priority: a failed load hides the plan name and hint even when
            // they are set, and the hint shows only without a plan name.
            when {
                sellerPlanLoadFailed.value -> {
                    Text(
                        "Could not load plan usage — tap Upgrade plan to retry.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                sellerPlanName.value != null -> {
                    // A state read is not smart-cast, so the elvis turns the checked value into a
                    // non-null String.
                    val planTitleStr = sellerPlanName.value ?: "Plan"
                    Text(
                        planTitleStr,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // A missing active count is shown as 0.
                    val usedListings = sellerActiveListings.value ?: 0
                    val maxDirect = sellerMaxListings.value
                    // For 3 active with max 10 this gives "3 / 10 used"; with no max, 1 gives "1
                    // listing active" and 0 gives "0 listings active".
                    val usageLabel = if (maxDirect != null) {
                        "$usedListings / $maxDirect used"
                    } else {
                        "$usedListings listing${if (usedListings == 1) "" else "s"} active"
                    }
                    Text(
                        usageLabel,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                sellerPlanHint.value != null -> {
                    // The assertion relies on the branch condition above.
                    val hintText = sellerPlanHint.value!!
                    Text(
                        hintText,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                else -> {
                }
            }
            Text(
                "Billed via Brightmart wallet — not Meta / WhatsApp Pay.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
            // remember keeps one lambda across recompositions, so the button gets a stable onClick
            // that captures the first composition's state holder.
            val openUpgradePlans: () -> Unit = remember { { showUpgradePlans.value = true } }
            OutlinedButton(
                onClick = openUpgradePlans,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Upgrade plan")
            }
        }
    }
}
