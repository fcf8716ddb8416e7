package com.qualeno.messenger.ui.seller

// Functional Utility: Sets the `hideItemState` MutableState to the provided Boolean value.
internal class HideItemToggle(private val hideItemState: androidx.compose.runtime.MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Despite the name, this assigns the passed value and never inverts it.
        hideItemState.value = it
    }
}
