package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

// Adds the id to the selection, or removes it if it is already selected.
internal fun toggleBroadcastRecipient(id: Long, selected: MutableState<Set<Long>>): () -> Unit {
  return {
    // Assigns a new set each time; the previous set stays unmodified.
    selected.value =
      if (selected.value.contains(id)) selected.value - id else selected.value + id
  }
}
