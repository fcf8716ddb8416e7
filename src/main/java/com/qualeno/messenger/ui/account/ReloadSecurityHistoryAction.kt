/*
 * A no-argument callback that holds the coroutine scope, the repository and every shared state of
 * the security screen. On each invoke it hands them all to reloadSecurityHistory, so one instance
 * can be passed wherever a plain () -> Unit is expected.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.SecurityHistoryItemDto
import com.qualeno.messenger.data.api.SecuritySessionDto
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the MutableState objects themselves rather than their values, so reloadSecurityHistory
 * receives the live states instead of snapshots taken at construction.
 */
internal class ReloadSecurityHistoryAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val auth: AuthRepository,
    private val items: MutableState<List<SecurityHistoryItemDto>>,
    private val historyEmpty: MutableState<Boolean>,
    private val emptyHint: MutableState<String?>,
    private val pushHonesty: MutableState<String?>,
    private val dismissHint: MutableState<String?>,
    private val errorHint: MutableState<String?>,
    private val loadBusyHint: MutableState<String?>,
    private val dismissBusyHint: MutableState<String?>,
    private val safetyCenterHint: MutableState<String?>,
    private val metaHonesty: MutableState<String?>,
    private val retryHint: MutableState<String?>,
    private val dismissErrorHint: MutableState<String?>,
    private val dismissRetryHint: MutableState<String?>,
    private val errorDismissHint: MutableState<String?>,
    private val syncSuccessHonesty: MutableState<String?>,
    private val metaEnforceHonesty: MutableState<String?>,
    private val sessions: MutableState<List<SecuritySessionDto>>,
    private val sessionsEmptyHint: MutableState<String?>,
    private val sessionsHint: MutableState<String?>,
    private val revokeHint: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Arguments are passed positionally in constructor order. Many share the type
        // MutableState<String?>, so reordering either list would swap hints without a compile
        // error.
        reloadSecurityHistory(
            scope,
            loading,
            error,
            auth,
            items,
            historyEmpty,
            emptyHint,
            pushHonesty,
            dismissHint,
            errorHint,
            loadBusyHint,
            dismissBusyHint,
            safetyCenterHint,
            metaHonesty,
            retryHint,
            dismissErrorHint,
            dismissRetryHint,
            errorDismissHint,
            syncSuccessHonesty,
            metaEnforceHonesty,
            sessions,
            sessionsEmptyHint,
            sessionsHint,
            revokeHint,
        )
    }
}
