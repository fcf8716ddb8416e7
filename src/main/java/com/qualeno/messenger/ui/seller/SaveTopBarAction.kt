/*
 * Draws the Save action for a top bar row. Tapping it calls save with the same form state,
 * repository, scope and callbacks that SaveItemClick carries. The saving and uploading flags
 * decide whether the button can be pressed and what it shows.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.CategoryTreeDto

import kotlinx.coroutines.CoroutineScope

/**
 * uploading is the one parameter not passed to save; it only controls whether the button is
 * enabled.
 */
@Composable
private fun RowScope.MsbSaveTopBarAction(
    scope: CoroutineScope,
    title: MutableState<String>,
    error: MutableState<String?>,
    country: MutableState<String>,
    price: MutableState<String>,
    itemInstructions: MutableState<String>,
    productLink: MutableState<String>,
    itemCode: MutableState<String>,
    saving: MutableState<Boolean>,
    categoryId: MutableState<Long?>,
    commerce: CommerceRepository,
    categoryLabel: MutableState<String?>,
    tree: MutableState<List<CategoryTreeDto>>,
    city: MutableState<String?>,
    type: MutableState<String>,
    salePrice: MutableState<String>,
    description: MutableState<String>,
    imagePaths: MutableState<List<String>>,
    hideItem: MutableState<Boolean>,
    sensitive: MutableState<Boolean>,
    onSaved: (String) -> Unit,
    createBusyHint: MutableState<String?>,
    createErrorHint: MutableState<String?>,
    createRetryTip: MutableState<String?>,
    uploading: MutableState<Boolean>,
) {
    // The button is enabled only when saving and uploading are both false. For example,
    // saving=false with uploading=true disables it, so a tap during an upload does nothing. The
    // lambda forwards the holders rather than their values, so save sees the values current at the
    // tap.
    TextButton(
        onClick = {
            save(
                scope = scope,
                title = title,
                error = error,
                country = country,
                price = price,
                itemInstructions = itemInstructions,
                productLink = productLink,
                itemCode = itemCode,
                saving = saving,
                categoryId = categoryId,
                commerce = commerce,
                categoryLabel = categoryLabel,
                tree = tree,
                city = city,
                type = type,
                salePrice = salePrice,
                description = description,
                imagePaths = imagePaths,
                hideItem = hideItem,
                sensitive = sensitive,
                onSaved = onSaved,
                createBusyHint = createBusyHint,
                createErrorHint = createErrorHint,
                createRetryTip = createRetryTip,
            )
        },
        enabled = !saving.value && !uploading.value,
    ) {
        // Reading saving.value here makes the label recompose: it shows a short escaped
        // placeholder while saving is true and "Save" otherwise.
        Text(
            if (saving.value) "\u2026" else "Save",
            fontWeight = FontWeight.SemiBold,
        )
    }
}
