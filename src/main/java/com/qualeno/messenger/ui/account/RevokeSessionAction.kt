/*
 * Handles a click that revokes one security session. Invoking it stores the row's id in busyId,
 * then launches a coroutine on the given scope that asks the repository to revoke that session. On
 * success it passes all its state holders to reloadSecurityHistory so that history, sessions and
 * hints are loaded again. On failure it writes the ApiError message into error. The busy marker is
 * cleared after either outcome; RevokeButtonLabel compares that marker with a row's id.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.SecurityHistoryItemDto
import com.qualeno.messenger.data.api.SecuritySessionDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RevokeSessionAction(
    private val row: SecuritySessionDto,
    private val scope: CoroutineScope,
    private val busyId: MutableState<Long?>,
    private val repository: AuthRepository,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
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
        // A row without an id does nothing: nothing is marked busy and no request is sent.
        val id = row.id ?: return
        // This is set before the coroutine starts, so the row's label changes as soon as the click
        // is handled, while the request is still running.
        busyId.value = id
        scope.launch {
            // runCatching turns an exception thrown by the revoke call into a failure result, so
            // it is not thrown out of the coroutine.
            runCatching { repository.revokeSecuritySession(id) }
                .onSuccess {
                    // The reload gets the same state holders this action was built with, so its
                    // results land in the state the screen shares.
                    reloadSecurityHistory(
                        scope,
                        loading,
                        error,
                        repository,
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
                .onFailure { error.value = ApiError.message(it) }
            // This runs after whichever branch ran, so the row's label goes back to "Revoke"
            // whether the revoke succeeded or failed.
            busyId.value = null
        }
    }
}
