/*
 * Supplies the confirm button's label, reading the shared busy flag so the text recomposes to an
 * ellipsis while busy and shows Continue otherwise.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ContinueLabel(
    private val appLockBusy: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (appLockBusy.value) "…" else "Continue")
    }
}
