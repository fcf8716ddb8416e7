/*
 * Handles confirming a username change. It closes the confirmation, then starts the save by
 * passing the scope, the repository and every shared state holder on to saveUsername.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.UsernameProfileDto
import kotlinx.coroutines.CoroutineScope

private class ConfirmChangeAction(
    private val confirmChange: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val draft: MutableState<String>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val info: MutableState<String?>,
    private val auth: AuthRepository,
    private val current: MutableState<String?>,
    private val myProfile: MutableState<UsernameProfileDto?>,
    private val shareUrl: MutableState<String?>,
    private val available: MutableState<Boolean?>,
    private val sameAsCurrent: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before saveUsername is called, so the confirmation closes before the
        // save starts.
        confirmChange.value = false
        // saveUsername receives the same MutableState instances the screen reads, so anything it
        // writes into them shows up in the UI on the next recomposition.
        saveUsername(
            scope = scope,
            draft = draft,
            error = error,
            loading = loading,
            info = info,
            auth = auth,
            current = current,
            myProfile = myProfile,
            shareUrl = shareUrl,
            available = available,
            sameAsCurrent = sameAsCurrent,
        )
    }
}
