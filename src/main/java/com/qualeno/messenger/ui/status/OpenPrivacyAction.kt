/*
 * Callback that sets the shared privacy-open flag to true; it never sets the flag back to false.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class OpenPrivacyAction(
    private val privacyOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setPrivacyOpen(privacyOpen, true)
    }
}

private fun setPrivacyOpen(privacyOpen: MutableState<Boolean>, value: Boolean) { privacyOpen.value = value }
