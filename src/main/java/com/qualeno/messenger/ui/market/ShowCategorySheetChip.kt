/*
 * Draws the "More…" chip at the end of the category row. It is never selected, and a tap raises
 * showCategorySheet.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

@Composable
internal fun ShowCategorySheetChip(showCategorySheet: MutableState<Boolean>) {
    // remember keeps one click lambda across recompositions.
    FilterChip(
        selected = false,
        onClick = remember { { ShowCategorySheetAction(showCategorySheet) } },
        label = { Text("More…", fontSize = 12.sp) },
    )
}
