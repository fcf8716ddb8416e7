package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ToggleFriendRequestsFrom(
    private val prefs: SettingsPrefs,
    private val social: SocialRepository?,
    private val friendRequestsFrom: MutableState<String>,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        // Anything but "nobody", including an unrecognised value, becomes "nobody".
        val previous = friendRequestsFrom.value
        val next = if (friendRequestsFrom.value == "nobody") "everyone" else "nobody"
        friendRequestsFrom.value = next
        prefs.friendRequestsFrom = next
        // Local state and prefs change first; the server sync runs in the background, a failed sync
        // restores the previous setting, and it is skipped when social is null.
        social?.let { repo ->
            scope.launch {
                runCatching { repo.updatePrefs(friendRequestsFrom = next) }.onFailure { e ->
                    if (e !is CancellationException && friendRequestsFrom.value == next) {
                        friendRequestsFrom.value = previous
                        prefs.friendRequestsFrom = previous
                    }
                }
            }
        }
    }
}
