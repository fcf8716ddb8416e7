/*
 * Closes the category sheet by writing false into the shared MutableState the screen reads.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

private class DismissCategorySheet(
    private val showCategorySheet: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Always writes false rather than toggling, so repeated calls leave the sheet hidden.
     */
    override fun invoke() {
        setShowCategorySheet(showCategorySheet, false)
    }
}

private fun setShowCategorySheet(showCategorySheet: MutableState<Boolean>, value: Boolean) { showCategorySheet.value = value }
