/*
 * Zero-argument callback that clears the shared showClaim flag; repeated calls leave it false.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

@Suppress("FunctionSignature")
class DismissClaimAction(
    private val showClaim: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showClaim.value = false
    }
}
