/*
 * Shows the category picker by setting the shared flag to true; CloseCategoryPicker sets it back
 * to false.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class OpenCategoryPicker(
    private val showProfileCategoryPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showProfileCategoryPicker.value = true
    }
}
