/*
 * Only ever sets the gallery-tools flag to true; calling it again leaves it true, and nothing here
 * sets it back to false.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class ShowVenueGalleryToolsAction(
    private val showVenueGalleryTools: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowVenueGalleryTools(showVenueGalleryTools, true)
    }
}

private fun setShowVenueGalleryTools(showVenueGalleryTools: MutableState<Boolean>, value: Boolean) { showVenueGalleryTools.value = value }
