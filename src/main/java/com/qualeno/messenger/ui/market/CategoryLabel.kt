/*
 * Draws a category's name as row content, for use as a composable slot lambda.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.CategoryTreeDto

internal class CategoryLabel(private val cat: CategoryTreeDto) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // A null name falls back to the fixed text "Category".
        val label = cat.name ?: "Category"
        Text(label)
    }
}
