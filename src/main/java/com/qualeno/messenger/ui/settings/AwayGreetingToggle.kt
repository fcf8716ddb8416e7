/*
 * Callback for the greeting switch that writes one new value to three places: the UI state, the
 * greeting store and the automation settings.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AwayGreetingStore
import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope

/** Turns the greeting on or off, persists it and syncs the automation settings. */
internal class AwayGreetingToggle(
    private val store: AwayGreetingStore,
    private val greetingEnabled: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val scope: CoroutineScope,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Update the on-screen state first so the switch reflects the tap before the store write
        // and the sync run.
        setGreetingEnabled(greetingEnabled, enabled)
        store.greetingEnabled = enabled
        // Only greetingEnabled is named here, and the coroutine work runs on the given scope
        // rather than blocking the tap.
        syncAutomation(chat, scope, greetingEnabled = enabled)
    }
}
