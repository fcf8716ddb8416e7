package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Label of the invite copy button; shows an ellipsis while an invite request runs.
 */
internal fun copyButtonLabel(
    inviteBusy: MutableState<Boolean>
): @Composable RowScope.() -> Unit = {
    Text(if (inviteBusy.value) "…" else "Copy")
}
