/*
 * Applies the away-mode switch in three steps: the Compose state for the screen, the local
 * AwayGreetingStore, then syncAutomation through the chat repository in the given scope.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AwayGreetingStore
import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope

/** Состояние → хранилище → синхронизация с сервером. */
class AwayEnabledToggle(
    private val awayStore: AwayGreetingStore,
    private val awayEnabled: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val scope: CoroutineScope,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The state is set before the store write and the sync, so the screen shows the new value
        // at once.
        awayEnabled.value = enabled
        awayStore.awayEnabled = enabled
        syncAutomation(chat, scope, awayEnabled = enabled)
    }
}
