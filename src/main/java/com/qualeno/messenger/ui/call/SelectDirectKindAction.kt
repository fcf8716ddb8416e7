/*
 * Callback that sets the shared link kind state to "direct".
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class SelectDirectKindAction(private val kind: MutableState<String>) : () -> Unit {
    override fun invoke() {
        kind.value = "direct"
    }
}
