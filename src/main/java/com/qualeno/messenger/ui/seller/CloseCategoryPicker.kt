/*
 * Hides the category picker by setting the shared flag to false; OpenCategoryPicker sets it to
 * true.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class CloseCategoryPicker(
    private val showProfileCategoryPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showProfileCategoryPicker.value = false
    }
}
