/*
 * Builds a remembered callback that clears the parent category and subcategory and sets the market
 * view to "picks". The caller invokes the returned State's value, for example as a click handler.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto

/** Clears category filters and returns to the Picks view. */
@Composable
internal fun rememberMarketClearCategories(
    parentCategory: MutableState<CategoryTreeDto?>,
    subCategory: MutableState<CategoryDto?>,
    marketView: MutableState<String>,
): androidx.compose.runtime.State<() -> Unit> =
    androidx.compose.runtime.remember(parentCategory, subCategory, marketView) {
        // Because remember is keyed on the three holder objects, a new lambda is built only when
        // one of those holders is replaced, not on every recomposition.
        mutableStateOf(
            {
                parentCategory.value = null
                subCategory.value = null
                marketView.value = "picks"
            },
        )
    }
