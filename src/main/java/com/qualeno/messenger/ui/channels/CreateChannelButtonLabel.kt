/*
 * Supplies create-button row content whose text follows a shared busy flag.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The state is read inside the lambda, so a change to the flag recomposes the label.
 */
internal fun CreateChannelButtonLabel(busyState: MutableState<Boolean>): @Composable RowScope.() -> Unit =
    {
        Text(if (busyState.value) "Creating…" else "Create")
    }
