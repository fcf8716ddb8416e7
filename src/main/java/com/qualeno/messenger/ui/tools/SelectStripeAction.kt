/*
 * Click handler that stores "stripe" as the provider, through setProvider, which the sandbox
 * handler shares.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class SelectStripeAction(
    private val provider: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setProvider(provider, "stripe")
}

internal fun setProvider(provider: MutableState<String>, value: String) { provider.value = value }
