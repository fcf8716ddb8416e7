package com.qualeno.messenger.ui.payments

import androidx.compose.runtime.MutableState

private class ClearErrorAction(
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Null means no error; this clears the message and starts no reload.
        setWalletReceiptError(errorState, null)
    }
}
