/*
 * Dismiss handler for the last-seen exception dialog: it discards unsaved edits by copying the
 * baseline set back into the selection, then sets open to false to close the dialog.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

@Suppress( "NON_PUBLIC_CALL_FROM_PUBLIC_INLINE", "NOTHING_TO_INLINE" )
internal class LastSeenExceptDismiss(
    private val baseline: MutableState<Set<Long>>,
    private val selected: MutableState<Set<Long>>,
    private val open: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    setLastSeenExceptSelected(selected, lastSeenExceptBaseline(baseline))
    setLastSeenExceptOpen(open, value = false)
  }
}

private fun lastSeenExceptBaseline(s: MutableState<Set<Long>>): Set<Long> = s.value
private fun setLastSeenExceptOpen(s: MutableState<Boolean>, value: Boolean) { s.value = value }
