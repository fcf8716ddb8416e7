/*
 * Supplies the sign button's text, which reads busy so the label switches to progress wording
 * while signing runs.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SignButtonLabel(private val busy: MutableState<Boolean>) {
    @Composable
    fun RowScope.Label() {
        Text(if (busy.value) "Signing…" else "E-sign agreement")
    }
}
