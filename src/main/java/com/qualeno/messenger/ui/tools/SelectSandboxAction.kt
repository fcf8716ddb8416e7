/*
 * Click handler that stores "sandbox" as the selected payment provider.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class SelectSandboxAction(
    private val provider: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setProvider(provider, "sandbox")
}
