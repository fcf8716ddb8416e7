/*
 * Logout entry of the overflow menu: it sets the menu state to false straight away, and the logout
 * work runs later in a coroutine.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Overflow menu: log out, then notify the caller. */
internal class ChatListLogoutClick(
    private val scope: CoroutineScope,
    private val menuOpenState: MutableState<Boolean>,
    private val auth: AuthRepository,
    private val onLogout: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpenState, false)
        // The steps run in order inside the coroutine, so onLogout runs only after auth.logout()
        // returns, and an exception from it skips onLogout.
        scope.launch {
            auth.logout()
            onLogout()
        }
    }
}
