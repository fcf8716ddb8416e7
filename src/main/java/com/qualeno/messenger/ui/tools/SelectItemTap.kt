/*
 * Handles taps in selection. The first tap enters select mode with only that item chosen, and each
 * later tap toggles that item's id in the set.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem

internal class SelectItemTap(
    private val selectModeState: MutableState<Boolean>,
    private val selectedState: MutableState<Set<String>>,
) : Function1<LockFolderItem, Unit> {
    override fun invoke(item: LockFolderItem) {
        // Entering select mode replaces any earlier selection instead of adding to it.
        if (!selectModeState.value) {
            selectModeState.value = true
            selectedState.value = setOf(item.id)
        } else {
            selectedState.value =
                if (selectedState.value.contains(item.id))
                    selectedState.value - item.id
                else
                    selectedState.value + item.id
        }
    }
}
