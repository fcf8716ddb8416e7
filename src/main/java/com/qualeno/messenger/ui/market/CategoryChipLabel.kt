/*
 * Shows a category's name as a one-line, 12 sp chip label, ending in an ellipsis when it is too
 * long.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.api.CategoryTreeDto

@Composable
internal fun CategoryChipLabel(
    cat: CategoryTreeDto,
) {
    // A null name shows as "Cat".
    Text(
        cat.name ?: "Cat",
        fontSize = 12.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
