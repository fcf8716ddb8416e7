/*
 * Remembers the slot-tap callback, which stores the tapped slot into selectedSlot and is rebuilt
 * only when a different holder is passed.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.api.ServiceSlotDto

@Composable
internal fun servicesScreenSlotSelectedLambda(
    selectedSlot: MutableState<ServiceSlotDto?>,
): (ServiceSlotDto) -> Unit = remember(selectedSlot) {
    { setSelectedSlot(selectedSlot, it) }
}

/**
 * Takes a nullable value, though the callback always passes a non-null slot.
 */
private fun setSelectedSlot(s: MutableState<ServiceSlotDto?>, v: ServiceSlotDto?) { s.value = v }
