/*
 * Shows a one-line snackbar telling the user the gallery is full, suspending until it is
 * dismissed.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.SnackbarHostState

internal suspend fun showGalleryFullSnackbar(snackbar: SnackbarHostState) {
    snackbar.showSnackbar(
        message = "Gallery full (12/12) — delete one first",
    )
}
