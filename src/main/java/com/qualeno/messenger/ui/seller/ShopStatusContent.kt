/*
 * Draws a seller's shop status block from four shared Compose states. Approval status picks the
 * headline and hint text, and profile type picks between service and product wording. The
 * add-listings flag decides whether a button is shown at all. The only state written is showAdd,
 * set to true on click. Every state is read during composition, so a change to any of them redraws
 * the block.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
private fun ShopStatusContent(
    approvalStatus: MutableState<String>,
    businessProfileType: MutableState<String>,
    canAddListings: MutableState<Boolean>,
    showAdd: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(12.0.dp),
        verticalArrangement = Arrangement.spacedBy(4.0.dp),
    ) {
        // Any status other than approved, rejected or disabled falls to the open-shop headline;
        // for example "pending" shows "Shop open — KYC optional".
        Text(
            text =
                when (readApprovalStatus(approvalStatus)) {
                    "approved" -> "Approved — you can add products"
                    "rejected" -> "Rejected — contact support"
                    "disabled" -> "Disabled by admin"
                    else -> "Shop open — KYC optional"
                },
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
        Text(
            text =
                when (readApprovalStatus(approvalStatus)) {
                    "approved" -> {
                        // Only the exact lowercase "freelancer" switches the hint to services;
                        // every other profile type gets the products hint.
                        if (readBusinessProfileType(businessProfileType) ==
                            "freelancer"
                        ) {
                            "Tap + to add services with prices."
                        } else {
                            "Tap + to add products for Market."
                        }
                    }
                    "disabled" -> {
                        "Listings are paused. Ask admin to enable your shop."
                    }
                    "rejected" -> {
                        "Your shop cannot list items until re-approved."
                    }
                    else -> {
                        "Add products with + now. KYC / profile live in Shop settings (not Meta)."
                    }
                },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Button visibility depends only on canAddListings, not on approval status, so the button
        // can appear even while the headline reads rejected or disabled.
        if (readCanAddListings(canAddListings)) {
            // The click lambda is remembered without keys, so it is created once and reused across
            // recompositions, keeping the showAdd instance from the first composition.
            Button(
                onClick = remember { { setShowAdd(showAdd, true) } },
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The label follows the same freelancer check as the hint, so both always agree on
                // services versus products.
                Text(
                    text =
                        if (readBusinessProfileType(
                                businessProfileType,
                            ) ==
                            "freelancer"
                        ) {
                            "Add service"
                        } else {
                            "Add product"
                        },
                )
            }
        }
    }
}

/**
 * These helpers only read or write .value; reading inside composition is what makes Compose track
 * the state for redraws.
 */
private fun <T> readApprovalStatus(state: androidx.compose.runtime.MutableState<T>): T = state.value

private fun <T> readBusinessProfileType(state: androidx.compose.runtime.MutableState<T>): T = state.value

private fun <T> readCanAddListings(state: androidx.compose.runtime.MutableState<T>): T = state.value

private fun <T> setShowAdd(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
