/*
 * Flips profile visibility between "private" and "public" when invoked as a click callback. The
 * server update runs in the given scope, and the state changes only after that update succeeds.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProfileVisibilityToggle(
    private val scope: CoroutineScope,
    private val profileVisibility: MutableState<String>,
    private val auth: AuthRepository
) : () -> Unit {
    override fun invoke() {
        // Any value other than "private" moves to "private".
        val next = if (profileVisibility.value == "private") "public" else "private"
        scope.launch { updateProfileVisibility(auth, next, profileVisibility) }
        Unit
    }
}
