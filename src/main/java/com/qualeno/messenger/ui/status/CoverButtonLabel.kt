/*
 * Shows the cover button text, switching to change wording once a cover Uri is set.
 */
package com.qualeno.messenger.ui.status

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.CoverButtonLabel(coverUri: MutableState<Uri?>) {
    Text(
        if (readCoverUri(coverUri) != null) {
            "Change cover"
        } else {
            "Add cover (optional)"
        },
    )
}

/**
 * The value is read during composition, so the label recomposes when the Uri changes.
 */
private fun readCoverUri(coverUri: MutableState<Uri?>): Uri? = coverUri.value
