/*
 * Row-click handler that flips one id's membership in the last-seen exception selection, so
 * tapping the same row twice restores the original set.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

@Suppress( "NON_PUBLIC_CALL_FROM_PUBLIC_INLINE", "NOTHING_TO_INLINE" )
internal class LastSeenExceptToggleItem(
    private val id: Long,
    private val selected: MutableState<Set<Long>>,
) : Function0<Unit> {
  override fun invoke() {
    setLastSeenExceptSelected(
        selected,
        if (lastSeenExceptSelected(selected).contains(id)) {
          lastSeenExceptSelected(selected) - id
        } else {
          lastSeenExceptSelected(selected) + id
        },
    )
  }
}
