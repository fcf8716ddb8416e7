/*
 * Toggles selection of one tile by comparing the current value to index.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class SelectToggleAction(private val index: Int, private val selectedIndex: MutableState<Int?>) :
    Function0<Unit> {
    override fun invoke() {
            val current = serviceVenueGalleryToolsScreenLambda26(selectedIndex)
            // Equal values clear the selection: with current 2, index 2 writes null and index 4
            // writes 4.
            serviceVenueGalleryToolsScreenLambda27(selectedIndex, if (current == index) null else index)
    }
}
