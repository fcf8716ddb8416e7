/*
 * Reopens the claim prompt and clears any code typed before, as a no-argument callback.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

private class ClaimCodeResetAction(private val showClaim: MutableState<Boolean>, private val claimCode: MutableState<String>) : () -> Unit {
    override fun invoke() {
        showClaim.value = true; claimCode.value = ""
    }
}
