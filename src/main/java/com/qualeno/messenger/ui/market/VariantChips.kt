/*
 * Adds one filter chip per variant to a lazy list; tapping a chip stores that variant as the
 * selection.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.CatalogVariantDto

internal fun LazyListScope.variantChips(
    variants: List<CatalogVariantDto>,
    selectedVariant: MutableState<CatalogVariantDto?>,
) {
    items(variants.size) { index ->
        val v = variants[index]
        // Tries label, then name, then key, then falls back to "Option".
        val label = v.label ?: (v.name ?: v.key ?: "Option")
        // Matches on key and name together, not identity, so two variants with equal pairs both
        // show as selected.
        val sel =
            selectedVariant.value?.key == v.key &&
                selectedVariant.value?.name == v.name
        FilterChip(
            selected = sel,
            onClick = { selectedVariant.value = v },
            label = { Text(label, maxLines = 1) },
        )
    }
}
