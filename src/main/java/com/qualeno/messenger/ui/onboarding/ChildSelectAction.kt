/*
 * Builds a click handler for each subcategory chip that stores that subcategory in the shared
 * selection state.
 */
package com.qualeno.messenger.ui.onboarding

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CategoryDto

/** Selects [child] as the current subcategory. */
internal class ChildSelectAction(
    private val child: CategoryDto,
    private val subState: MutableState<CategoryDto?>,
) : () -> Unit {
    override fun invoke() {
        // Replaces any earlier choice.
        subState.value = child
    }
}
