/*
 * Save handler for the status exception dialog: it marks the dialog busy, sends the selected ids
 * to ChatRepository in a coroutine, and on success records the saved count and closes the dialog.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress( "NON_PUBLIC_CALL_FROM_PUBLIC_INLINE", "NOTHING_TO_INLINE" )
internal class StatusExceptConfirm(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val selected: MutableState<Set<Long>>,
    private val chat: ChatRepository,
    private val count: MutableIntState,
    private val open: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    setStatusExceptBusy(busy, value = true)
    // The ids are copied and sorted before the launch, so later edits do not change what is sent;
    // for example, {9, 2, 5} is sent as [2, 5, 9].
    val ids = statusExceptSelected(selected).toList().sorted()
    scope.launch {
      // A thrown error leaves count and open unchanged, so the dialog stays open.
      runCatching { chat.updateStatusPrivacyExcept(ids) }
          .onSuccess {
            setStatusExceptCount(count, value = ids.size)
            setStatusExceptOpen(open, value = false)
          }
      // Busy is cleared after both success and failure.
      setStatusExceptBusy(busy, value = false)
    }
  }
}

private fun setStatusExceptBusy(s: MutableState<Boolean>, value: Boolean) { s.value = value }
private fun setStatusExceptCount(s: MutableIntState, value: Int) { s.intValue = value }
