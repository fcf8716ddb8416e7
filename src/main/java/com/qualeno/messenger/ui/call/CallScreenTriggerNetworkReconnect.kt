/*
 * Builds a callback that stores each reported SFU state string in Compose state.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

fun sfuStateListener(sfuState: MutableState<String>): (String) -> Unit =
    { sfuState.value = it }
