/*
 * Shows the refresh button text that CallHistoryHonesty chooses from the busy flag; reading
 * historyBusy.value recomposes the text when the flag changes.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.call.CallHistoryHonesty

@Composable
internal fun RowScope.RefreshLabelText(historyBusy: MutableState<Boolean>) {
    Text(CallHistoryHonesty.refreshLabel(historyBusy.value))
}
