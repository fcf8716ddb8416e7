/*
 * Draws a sub-category's name as row content in a category list.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.CategoryDto

internal class SubCategoryLabel(private val sub: CategoryDto) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The leading spaces and dot indent the entry beneath its parent category.
        Text("  · " + sub.name)
    }
}
