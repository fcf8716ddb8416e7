/*
 * Renders the error entry of the security-history lazy list: the error message, a hint line, Retry
 * and Dismiss buttons, and a closing note. Every value comes in from the caller as a MutableState,
 * so the screen that owns the list and this item read and write the same state. Retry passes most
 * of these states on to ReloadSecurityHistoryAction, while Dismiss passes only errorState to
 * ClearErrorAction. Both buttons read loadingState and busyIdState to decide whether they can be
 * pressed.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.SecurityHistoryItemDto
import com.qualeno.messenger.data.api.SecuritySessionDto
import com.qualeno.messenger.ui.features.readLoading

import kotlinx.coroutines.CoroutineScope

/**
 * Implements the composable item-content function type, so an instance can be handed straight to a
 * lazy list item. Many constructor states are never read here and exist only to be forwarded to
 * the Retry action.
 */
internal class SecurityHistoryErrorItemContent(
    private val message: String,
    private val retryHintState: MutableState<String?>,
    private val errorHintState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val auth: AuthRepository,
    private val itemsState: MutableState<List<SecurityHistoryItemDto>>,
    private val historyEmptyState: MutableState<Boolean>,
    private val emptyHintState: MutableState<String?>,
    private val pushHonestyState: MutableState<String?>,
    private val dismissHintState: MutableState<String?>,
    private val loadBusyHintState: MutableState<String?>,
    private val dismissBusyHintState: MutableState<String?>,
    private val safetyCenterHintState: MutableState<String?>,
    private val metaHonestyState: MutableState<String?>,
    private val dismissErrorHintState: MutableState<String?>,
    private val dismissRetryHintState: MutableState<String?>,
    private val errorDismissHintState: MutableState<String?>,
    private val syncSuccessHonestyState: MutableState<String?>,
    private val metaEnforceHonestyState: MutableState<String?>,
    private val sessionsState: MutableState<List<SecuritySessionDto>>,
    private val sessionsEmptyHintState: MutableState<String?>,
    private val sessionsHintState: MutableState<String?>,
    private val revokeHintState: MutableState<String?>,
    private val busyIdState: MutableState<Long?>,
) : @Composable (LazyItemScope) -> Unit {
    // The itemScope argument is unused. Every state read below happens during composition, so a
    // change to any of those values recomposes this item.
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(message, color = MaterialTheme.colorScheme.error)
        // Falls back in order: retryHintState, then errorHintState, then the built-in sentence.
        // For example, a null retry hint with an error hint of "Offline" shows "Offline", and a
        // non-null retry hint hides the error hint entirely.
        Text(
            readRetryHint(retryHintState)
                ?: readErrorHint(errorHintState)
                ?: "Security history load failed — tap Retry after your connection returns, or Dismiss.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Built anew on each composition from the current states. The arguments follow the
            // order the action's constructor expects, so errorHintState and retryHintState sit
            // mid-list rather than where this class declares them.
            TextButton(
                onClick = ReloadSecurityHistoryAction(
                    scope,
                    loadingState,
                    errorState,
                    auth,
                    itemsState,
                    historyEmptyState,
                    emptyHintState,
                    pushHonestyState,
                    dismissHintState,
                    errorHintState,
                    loadBusyHintState,
                    dismissBusyHintState,
                    safetyCenterHintState,
                    metaHonestyState,
                    retryHintState,
                    dismissErrorHintState,
                    dismissRetryHintState,
                    errorDismissHintState,
                    syncSuccessHonestyState,
                    metaEnforceHonestyState,
                    sessionsState,
                    sessionsEmptyHintState,
                    sessionsHintState,
                    revokeHintState,
                ),
                enabled = !readLoading(loadingState) && readBusyId(busyIdState) == null,
            ) { Text("Retry") }
            // Shares the enabled rule with Retry: disabled while readLoading reports true for
            // loadingState or while busyIdState holds any id. For example, busyIdState = 7
            // disables both buttons even when no load runs. remember keeps the first
            // ClearErrorAction for as long as this item stays composed.
            TextButton(
                onClick = remember { ClearErrorAction(errorState) },
                enabled = !readLoading(loadingState) && readBusyId(busyIdState) == null,
            ) { Text("Dismiss") }
        }
        // Always shown beneath the buttons, using errorDismissHintState when it is non-null and
        // the fixed note otherwise.
        Text(
            readErrorDismissHint(errorDismissHintState)
                ?: "Dismiss clears this error tip — your last loaded alerts stay on screen until a refresh succeeds.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * These one-line readers return state.value unchanged. Being private top-level functions, they are
 * visible only in this file, so same-named readers elsewhere don't clash.
 */
private fun readRetryHint(state: MutableState<String?>): String? = state.value

private fun readErrorHint(state: MutableState<String?>): String? = state.value

private fun readBusyId(state: MutableState<Long?>): Long? = state.value

private fun readErrorDismissHint(state: MutableState<String?>): String? = state.value
