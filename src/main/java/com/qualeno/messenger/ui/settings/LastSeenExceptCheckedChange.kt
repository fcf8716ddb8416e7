/*
 * Checkbox callback for one contact id in the last-seen exception selection: checked adds the id
 * and unchecked removes it.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

@Suppress( "NON_PUBLIC_CALL_FROM_PUBLIC_INLINE", "NOTHING_TO_INLINE" )
internal class LastSeenExceptCheckedChange(
    private val id: Long,
    private val selected: MutableState<Set<Long>>,
) : Function1<Boolean, Unit> {
  override fun invoke(checked: Boolean) {
    setLastSeenExceptSelected(
        selected,
        if (checked) {
          // Set plus and minus build a new set, so adding an id already present leaves the
          // contents unchanged.
          lastSeenExceptSelected(selected) + id
        } else {
          lastSeenExceptSelected(selected) - id
        },
    )
  }
}
