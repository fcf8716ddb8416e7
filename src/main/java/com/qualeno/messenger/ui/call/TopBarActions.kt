/*
 * Renders the call screen's top-bar actions: a settings icon, a join-by-link icon and a refresh
 * text button. The settings click goes straight to onOpenCallSettings, and the link click only
 * raises showLinkDialog. The refresh click passes scope, calls and the four state holders to
 * refresh through RefreshHistoryAction.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun RowScope.TopBarActions(
    historyBusy: MutableState<Boolean>,
    onOpenCallSettings: () -> Unit,
    calls: CallRepository,
    history: MutableState<List<CallDto>>,
    error: MutableState<String?>,
    actionError: MutableState<String?>,
    scope: CoroutineScope,
    showLinkDialog: MutableState<Boolean>
) {
    IconButton(onClick = onOpenCallSettings) { Icon(Icons.Default.Settings, contentDescription = "Call settings") }
    // Because remember has no keys, the handler holds the first showLinkDialog passed in.
    IconButton(onClick = remember { ShowLinkDialogAction(showLinkDialog) }) {
        Icon(Icons.Default.Link, contentDescription = "Join by link")
    }
    // This handler is not remembered, so a fresh refresh lambda is built on every recomposition;
    // the button is disabled while historyBusy is true.
    TextButton(
        onClick = RefreshHistoryAction(
            scope,
            historyBusy,
            calls,
            history,
            error,
            actionError
        ),
        enabled = !historyBusy.value,
        colors = ButtonDefaults.textButtonColors(contentColor = Color.White)
    ) {
        RefreshLabelText(historyBusy)
    }
}
