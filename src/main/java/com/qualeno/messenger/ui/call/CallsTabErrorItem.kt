/*
 * Renders one call-action error row in the calls list: the error text in the error colour, a
 * softer hint computed from it by CallMissedActionsHonesty.softErrorTip, and Retry and Dismiss
 * buttons. Apart from the fixed text, the state it reads and writes arrives as MutableState
 * holders owned by the caller, so changes made elsewhere recompose this row, and writes made here
 * are seen by the owner. Retry takes the stored call and kind, clears the old messages and
 * launches retryWithToken on the given scope, passing it the busy holders, repositories and
 * navigation callbacks. Dismiss hands the error, info and retry holders to a DismissAction.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.call.CallMissedActionsHonesty
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.CallDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The text is fixed for the instance. The retry target is read from its holders only at click
 * time, and Retry does nothing unless actionRetryCall and actionRetryKind are both set.
 */
internal class CallsTabErrorItem(
    private val text: String,
    private val actionRetryCall: MutableState<CallDto?>,
    private val actionRetryKind: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val actionInfo: MutableState<String?>,
    private val actionRetryPeerId: MutableState<Long?>,
    private val actionRetryTitle: MutableState<String?>,
    private val onOpenChat: (String, String, String) -> Unit,
    private val scope: CoroutineScope,
    private val actionBusyUuid: MutableState<String?>,
    private val actionBusyKind: MutableState<String?>,
    private val chat: ChatRepository,
    private val callPrefs: SettingsPrefs,
    private val onStartCall: (String, String, String, Long) -> Unit,
    private val pendingStartCall: MutableState<Triple<String, String, Pair<String, Long>>?>,
) {
    /**
     * Reading actionBusyUuid.value during composition subscribes this row to it, so the Retry
     * button's enabled flag and its spinner both follow that holder.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Call action error: the raw error text, a softer hint derived
        // from it, and Retry / Dismiss buttons.
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The text is shown unchanged. The hint below is recomputed from the same string on
            // each recomposition.
            Text(
                text = text,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error
            )
            // Soft subtitle below the raw error, in a muted colour
            // (onSurfaceVariant @ 0.7 alpha).
            Text(
                text = CallMissedActionsHonesty.softErrorTip(text),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
                    .copy(alpha = 0.7f),
                modifier = Modifier.padding(top = 2.dp)
            )
            // Spacing of 8dp separates the two buttons.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = 4.dp)
            ) {
                // Retry is enabled only while no action is busy. It clears actionError and
                // actionInfo before launching, so an earlier message is not left showing during a
                // new attempt.
                TextButton(
                    enabled = actionBusyUuid.value == null,
                    onClick = {
                        val c = actionRetryCall.value ?: return@TextButton
                        val k = actionRetryKind.value ?: return@TextButton
                        actionError.value = null
                        actionInfo.value = null
                        scope.launch {
                            // When no peer id is stored, peerId falls back to 0L. The sender name
                            // prefers the stored title and otherwise uses the caller's name, which
                            // is null when the call has no caller. Any message passed back through
                            // onPrefsOrError is written to actionError, so a failed retry shows up
                            // as an error again.
                            retryWithToken(
                                call = c,
                                kind = k,
                                peerId = actionRetryPeerId.value ?: 0L,
                                threadUid = c.conversationUuid,
                                senderName = actionRetryTitle.value ?: c.caller?.name,
                                actionBusyUuid = actionBusyUuid,
                                actionBusyKind = actionBusyKind,
                                chat = chat,
                                callPrefs = callPrefs,
                                onOpenChat = onOpenChat,
                                onStartCall = onStartCall,
                                pendingStartCall = pendingStartCall,
                                onPrefsOrError = { msg ->
                                    actionError.value = msg
                                },
                                source = "calls_tab"
                            )
                        }
                    }
                ) {
                    // This uses the same test as the enabled flag. With a busy uuid set, the
                    // button is disabled and shows the spinner; with null, it is enabled and shows
                    // the Retry label.
                    if (actionBusyUuid.value != null) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text(
                            "Retry",
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
                // Dismiss clears the local error state only.
                TextButton(
                    onClick = remember {
                        // remember without keys builds the DismissAction once for this position in
                        // the composition and reuses it afterwards. It keeps the MutableState
                        // objects it received on the first composition.
                        DismissAction(
                            actionError,
                            actionInfo,
                            actionRetryCall,
                            actionRetryPeerId,
                            actionRetryTitle,
                            actionRetryKind
                        )
                    }
                ) {
                    Text(
                        "Dismiss",
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}
