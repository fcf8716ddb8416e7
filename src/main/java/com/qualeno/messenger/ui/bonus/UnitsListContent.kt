/*
 * Emits one UnitRow per unit in list order; an empty list emits nothing.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.Composable

import com.qualeno.messenger.data.api.PbUnitDto

@Composable
internal fun UnitsListContent(units: List<PbUnitDto>) {
    units.forEach { u -> UnitRow(u) }
}
