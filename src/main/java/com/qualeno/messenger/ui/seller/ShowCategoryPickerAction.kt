package com.qualeno.messenger.ui.seller

// Functional Utility: Sets the `showCategoryPickerState` MutableState to true.
internal class ShowCategoryPickerAction(private val showCategoryPickerState: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // This only ever sets true; it never closes the picker.
        showCategoryPickerState.value = true
    }
}
