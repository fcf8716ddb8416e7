/*
 * A no-argument callback that clears the shared error state by writing null into it when invoked.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.runtime.MutableState

internal class ClearErrorAction(
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setWalletReceiptError(errorState, null)
    }
}

private fun setWalletReceiptError(s: MutableState<String?>, v: String?) { s.value = v }
