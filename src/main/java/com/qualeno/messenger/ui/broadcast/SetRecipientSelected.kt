/*
 * Builds a Boolean callback that puts one id into the selected set on true and takes it out on
 * false.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

internal fun setRecipientSelected(id: Long, selected: MutableState<Set<Long>>): (Boolean) -> Unit {
  // Assigning a new set updates the state; adding an id twice still leaves one copy.
  return { value ->
    selected.value = if (value) selected.value + id else selected.value - id
  }
}
