package com.qualeno.messenger.ui.seller

internal class TypeToggleAction(private val typeDelegate: androidx.compose.runtime.MutableState<String>) : () -> Unit {
    /**
     * Any value other than "product", including empty, flips to "product".
     */
    override fun invoke() { setType(typeDelegate, if (getType(typeDelegate) == "product") "service" else "product") }
}
