/*
 * Supplies the refresh action for the blocked-contacts top bar. As a RowScope extension, it can
 * only be placed inside a row scope, such as an app bar's actions slot. The caller owns every
 * state holder passed in. This function reads loading and unblocking only to decide whether the
 * button is enabled. On tap it passes the scope, the api, the rows and each message or error
 * state, unchanged, to refresh.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

/**
 * Arguments are passed to refresh by position, not by name. Many neighbouring parameters share the
 * type MutableState<String?>, so swapping two of them would still compile but feed the wrong
 * state. Any change to this list must keep the same order as refresh's own parameters.
 */
@Composable
internal fun RowScope.BlockedContactsTopBarActions(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    api: MessengerApi,
    rows: MutableState<List<BlockedRow>>,
    emptyHint: MutableState<String?>,
    unblockHint: MutableState<String?>,
    blockHonesty: MutableState<String?>,
    groupsHonesty: MutableState<String?>,
    busyHint: MutableState<String?>,
    unblockBusyHint: MutableState<String?>,
    refreshHint: MutableState<String?>,
    errorHint: MutableState<String?>,
    callsHonesty: MutableState<String?>,
    searchEmptyHint: MutableState<String?>,
    notNotifiedHonesty: MutableState<String?>,
    metaHonesty: MutableState<String?>,
    retryHint: MutableState<String?>,
    unblockErrorHint: MutableState<String?>,
    listBusyHint: MutableState<String?>,
    unblockRetryHint: MutableState<String?>,
    emptySearchHonesty: MutableState<String?>,
    dismissHint: MutableState<String?>,
    unblockDismissHint: MutableState<String?>,
    blockSuccessHonesty: MutableState<String?>,
    unblockSuccessHonesty: MutableState<String?>,
    loadBusyHint: MutableState<String?>,
    syncHonesty: MutableState<String?>,
    blockDismissHint: MutableState<String?>,
    metaEnforceHonesty: MutableState<String?>,
    syncSuccessHonesty: MutableState<String?>,
    unblockAppliedHonesty: MutableState<String?>,
    listSoftEmptyHonesty: MutableState<String?>,
    refreshPrivacyAppliedHonesty: MutableState<String?>,
    unblockNotAppliedHonesty: MutableState<String?>,
    error: MutableState<String?>,
    errorScope: MutableState<String?>,
    unblocking: MutableState<Boolean>,
) {
    // unblocking is consulted only for enabled and is not forwarded, so refresh never receives it.
    // While either flag is true, taps are ignored, so a second refresh cannot start on top of a
    // running one. error and errorScope are forwarded last, after all the hint states.
    IconButton(
        // Refresh is only offered while no load or unblock is running
        enabled = !loading.value && !unblocking.value,
        onClick = {
            refresh(
                scope,
                loading,
                api,
                rows,
                emptyHint,
                unblockHint,
                blockHonesty,
                groupsHonesty,
                busyHint,
                unblockBusyHint,
                refreshHint,
                errorHint,
                callsHonesty,
                searchEmptyHint,
                notNotifiedHonesty,
                metaHonesty,
                retryHint,
                unblockErrorHint,
                listBusyHint,
                unblockRetryHint,
                emptySearchHonesty,
                dismissHint,
                unblockDismissHint,
                blockSuccessHonesty,
                unblockSuccessHonesty,
                loadBusyHint,
                syncHonesty,
                blockDismissHint,
                metaEnforceHonesty,
                syncSuccessHonesty,
                unblockAppliedHonesty,
                listSoftEmptyHonesty,
                refreshPrivacyAppliedHonesty,
                unblockNotAppliedHonesty,
                error,
                errorScope,
            )
        },
    ) {
        // contentDescription gives screen readers a label, since the button has no visible text.
        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
    }
}
