/*
 * Sets showKeypadHonesty to false, then calls onOpenContacts, so the flag is already cleared when
 * the contacts callback runs.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class CloseKeypadAndOpenContacts(
    private val onOpenContacts: () -> Unit,
    private val showKeypadHonesty: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showKeypadHonesty.value = false
        onOpenContacts()
    }
}
