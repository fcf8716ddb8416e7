/*
 * Draws the "All categories" chip at the head of the market category row. It is selected only
 * while both parentCategory and subCategory are null, and a tap passes the three shared states to
 * AllCategoryChipClick.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto

@Composable
internal fun AllCategoryChipItem(
    parentCategory: MutableState<CategoryTreeDto?>,
    subCategory: MutableState<CategoryDto?>,
    marketView: MutableState<String>,
) {
    // remember keeps one click lambda across recompositions instead of building a new one each
    // time.
    FilterChip(
        selected = parentCategory.value == null && subCategory.value == null,
        onClick = remember { { AllCategoryChipClick(parentCategory, subCategory, marketView) } },
        label = { Text("All categories", fontSize = 12.sp) },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = MarketTeal,
            selectedLabelColor = Color.White,
        ),
    )
}
