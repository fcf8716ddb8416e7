/*
 * Packages a move request as a no-argument callback: the constructor captures a selection value
 * and the screen's shared states, and invoke passes them to
 * serviceVenueGalleryToolsScreenMoveItem.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import kotlinx.coroutines.CoroutineScope

/**
 * sel is fixed when the object is built, so a later change to selectedIndex does not change what
 * invoke forwards.
 */
private class MoveLaterAction(
    private val sel: Int?,
    private val gallery: MutableState<List<String>>,
    private val selectedIndex: MutableState<Int?>,
    private val scope: CoroutineScope,
    private val canUpload: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val commerce: CommerceRepository,
    private val snackbar: SnackbarHostState,
    private val honesty: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
            // Same call as MoveEarlierAction except that this last argument is 1 instead of -1.
            serviceVenueGalleryToolsScreenMoveItem(
                gallery,
                selectedIndex,
                scope,
                canUpload,
                saving,
                error,
                commerce,
                snackbar,
                honesty,
                sel,
                1
            )
    }
}
