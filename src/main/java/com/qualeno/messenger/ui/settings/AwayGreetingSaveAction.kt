/*
 * Writes the away-greeting editor fields into the store, copies the stored values back into the
 * editor state, passes those stored values to syncAutomation, and then closes the editor.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AwayGreetingStore
import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope

internal class AwayGreetingSaveAction(
    private val awayStore: AwayGreetingStore,
    private val awayMessage: MutableState<String>,
    private val workStart: MutableState<String>,
    private val workEnd: MutableState<String>,
    private val chat: ChatRepository,
    private val scope: CoroutineScope,
    private val awayEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        awayStore.awayMessage = awayMessage.value
        // The field is reread from the store so that it shows what the store holds.
        awayMessage.value = awayStore.awayMessage
        // Text that is not a number falls back to 9 for the start hour and 18 for the end hour, so
        // "abc" saves 9.
        awayStore.workStartHour = workStart.value.toIntOrNull() ?: 9
        awayStore.workEndHour = workEnd.value.toIntOrNull() ?: 18
        workStart.value = awayStore.workStartHour.toString()
        workEnd.value = awayStore.workEndHour.toString()
        syncAutomation(
            chat, scope, awayMessage = awayStore.awayMessage,
            workStart = awayStore.workStartHour, workEnd = awayStore.workEndHour,
        )
        awayEditor.value = false
    }
}
