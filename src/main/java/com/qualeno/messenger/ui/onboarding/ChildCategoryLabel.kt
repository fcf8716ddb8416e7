/*
 * Packages a subcategory's label as a composable function object for a chip's label slot.
 */
package com.qualeno.messenger.ui.onboarding

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.CategoryDto

/** Chip label showing the subcategory name. */
internal class ChildCategoryLabel(
    private val child: CategoryDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A missing name shows empty text.
        Text(text = child.name ?: "")
    }
}
