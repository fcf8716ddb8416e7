/*
 * Retry button label that switches to a busy text while the profile is reloading.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.UsernameScreenRetryLabel(
    loadingMeState: MutableState<Boolean>,
) {
    Text(text = if (loadingMeState.value) "Busy · Retrying…" else "Retry")
}
