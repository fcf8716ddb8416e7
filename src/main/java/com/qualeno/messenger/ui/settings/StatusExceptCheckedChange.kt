/*
 * Checkbox callback for one id in the status exception selection: checked adds the id and
 * unchecked removes it, and each change replaces the set with a new one.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

@Suppress( "NON_PUBLIC_CALL_FROM_PUBLIC_INLINE", "NOTHING_TO_INLINE" )
internal class StatusExceptCheckedChange(
    private val id: Long,
    private val selected: MutableState<Set<Long>>,
) : Function1<Boolean, Unit> {
  override fun invoke(checked: Boolean) {
    setStatusExceptSelected(
        selected,
        if (checked) {
          statusExceptSelected(selected) + id
        } else {
          statusExceptSelected(selected) - id
        },
    )
  }
}
