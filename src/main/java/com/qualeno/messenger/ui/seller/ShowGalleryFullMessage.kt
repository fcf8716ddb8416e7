/*
 * Suspends while a fixed snackbar tells the user the gallery is full at 12 of 12.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.SnackbarHostState

private suspend fun showGalleryFullMessage(snackbar: androidx.compose.material3.SnackbarHostState) {
    snackbar.showSnackbar(
        "Gallery full (12/12) — delete one first",
    )
}
