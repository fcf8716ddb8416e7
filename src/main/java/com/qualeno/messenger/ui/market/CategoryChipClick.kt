/*
 * Makes a tapped top-level category the active one and switches the market view to "picks".
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto

internal fun CategoryChipClick(
    cat: CategoryTreeDto,
    parentCategory: MutableState<CategoryTreeDto?>,
    subCategory: MutableState<CategoryDto?>,
    marketView: MutableState<String>,
) {
    parentCategory.value = cat
    // Without this, the tapped chip would not show as selected.
    subCategory.value = null
    marketView.value = "picks"
}
