/*
 * Button label that shows "Subscribe" followed by the selected provider, for example "Subscribe ·
 * stripe".
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SubscribeLabel(
    private val provider: MutableState<String>,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text("Subscribe · ${readProvider(provider)}")
    }
}

/**
 * Reading value during composition makes the label recompose when the provider changes.
 */
private fun readProvider(provider: MutableState<String>): String = provider.value
