/*
 * Starts logout by setting loading to true at once, then launching LogoutTask in the given scope
 * with onLogout, auth and the same loading state.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LogoutAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val onLogout: () -> Unit,
    private val auth: AuthRepository,
) : Function0<Unit> {
    override fun invoke() {
        // Set before launch so the loading state changes immediately, not when the coroutine first
        // runs.
        loading.value = true
        scope.launch {
            LogoutTask(onLogout, auth, loading).invoke()
        }
    }
}
