/*
 * Raises the showCategorySheet flag; nothing here sets it back to false.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal fun ShowCategorySheetAction(
    showCategorySheet: MutableState<Boolean>,
) {
    showCategorySheet.value = true
}
