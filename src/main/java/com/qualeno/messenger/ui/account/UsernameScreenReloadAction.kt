/*
 * Retry handler that holds the screen's scope, repository and state holders and forwards them
 * unchanged to reload on each click. Wrapping them in a Function0 lets the retry button take a
 * plain () -> Unit. All loading, failure and profile updates happen inside reload through these
 * same state objects.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.UsernameProfileDto
import kotlinx.coroutines.CoroutineScope

private class UsernameScreenReloadAction(
    private val scope: CoroutineScope,
    private val loadingMeState: MutableState<Boolean>,
    private val meLoadFailedState: MutableState<Boolean>,
    private val auth: AuthRepository,
    private val currentState: MutableState<String?>,
    private val draftState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val myProfileState: MutableState<UsernameProfileDto?>,
    private val shareUrlState: MutableState<String?>,
    private val reasonState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // The arguments must stay in the order reload declares. Several are MutableState of the
        // same type, so a swap would still compile.
        reload(
            scope,
            loadingMeState,
            meLoadFailedState,
            auth,
            currentState,
            draftState,
            errorState,
            myProfileState,
            shareUrlState,
            reasonState,
        )
    }
}
