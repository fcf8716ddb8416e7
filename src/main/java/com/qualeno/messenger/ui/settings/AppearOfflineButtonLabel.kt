/*
 * Shows the Appear offline button's text, replaced by an ellipsis while a privacy save is still
 * running.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.AppearOfflineButtonLabel(privacyBusy: MutableState<Boolean>) {
    Text(if (privacyBusy.value) "…" else "Appear offline")
}
