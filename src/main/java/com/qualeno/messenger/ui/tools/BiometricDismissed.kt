package com.qualeno.messenger.ui.tools

// Intentionally does nothing.
internal object BiometricDismissed : Function0<Unit> {
    /**
     * Dismissing the prompt changes no state; the screen stays as is.
     */
    override fun invoke() {}
}
