/*
 * Cleans lock-code input before storing it, keeping only letters and digits and at most 12 of
 * them; for example "ab-12 cd" becomes "ab12cd".
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class LockCodeDraftFilter(
    private val lockCodeDraftState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setLockCodeDraft(lockCodeDraftState, it.filter { c -> c.isLetterOrDigit() }.take(12))
    }
}
