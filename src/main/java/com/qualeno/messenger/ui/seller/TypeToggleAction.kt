package com.qualeno.messenger.ui.seller

// Functional Utility: Toggles `typeState` MutableState between "product" and "service". It first checks the current state of `typeState` and sets it to "service" if it currently holds "product", and "product" otherwise.
internal class TypeToggleAction(private val typeState: androidx.compose.runtime.MutableState<String>) : () -> Unit {
    override fun invoke() {
        // Any value other than "product", even empty or unknown, flips to "product", never
        // "service".
        typeState.value = if (typeState.value == "product") "service" else "product"
    }
}
