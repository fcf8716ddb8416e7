package com.qualeno.messenger.ui.bonus

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.qualeno.messenger.data.api.PbEligibleUnitDto

/** Label of a refund-eligible unit: contribution amount and status. */
@Composable
internal fun EligibleUnitLabel(unit: PbEligibleUnitDto) {
    // A null status shows as "unit". The amount is formatted with the default locale.
    Text("USD ${"%.2f".format(unit.contributionUsd)} · ${unit.status ?: "unit"}")
}
