/*
 * Dismiss handler for the status exception dialog: it only sets open to false and leaves the
 * selection as it is.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

@Suppress( "NON_PUBLIC_CALL_FROM_PUBLIC_INLINE", "NOTHING_TO_INLINE" )
internal class StatusExceptDismiss(
    private val open: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    setStatusExceptOpen(open, value = false)
  }
}
