/*
 * Packages a set-cover request as a no-argument callback: the constructor captures a selection
 * value and the screen's shared states, and invoke passes them all to
 * serviceVenueGalleryToolsScreenSetAsCover.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import kotlinx.coroutines.CoroutineScope

/**
 * sel is fixed when the object is built, so invoke forwards that value even if selectedIndex has
 * changed since; a null sel is passed through as is.
 */
private class SetCoverAction(
    private val sel: Int?,
    private val gallery: MutableState<List<String>>,
    private val scope: CoroutineScope,
    private val canUpload: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val commerce: CommerceRepository,
    private val snackbar: SnackbarHostState,
    private val honesty: MutableState<String?>,
    private val selectedIndex: MutableState<Int?>,
) : Function0<Unit> {
    override fun invoke() {
            serviceVenueGalleryToolsScreenSetAsCover(
                gallery,
                scope,
                canUpload,
                saving,
                error,
                commerce,
                snackbar,
                honesty,
                selectedIndex,
                sel
            )
    }
}
