/*
 * A RowScope composable that shows a category tree entry's name as Text.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.CategoryTreeDto

private class IndustryNameLabel(
    private val industry: CategoryTreeDto,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Falls back to the literal "Industry" when the entry's name is null.
        Text(industry.name ?: "Industry")
    }
}
