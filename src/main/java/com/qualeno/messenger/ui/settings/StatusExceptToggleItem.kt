/*
 * Row-click handler that toggles one id in the status exception selection, removing it when
 * present and adding it when absent; for example, {1, 4} with id 4 becomes {1}.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

@Suppress( "NON_PUBLIC_CALL_FROM_PUBLIC_INLINE", "NOTHING_TO_INLINE" )
internal class StatusExceptToggleItem(
    private val id: Long,
    private val selected: MutableState<Set<Long>>,
) : Function0<Unit> {
  override fun invoke() {
    setStatusExceptSelected(
        selected,
        if (statusExceptSelected(selected).contains(id)) {
          statusExceptSelected(selected) - id
        } else {
          statusExceptSelected(selected) + id
        },
    )
  }
}
