/*
 * Supplies composable content for a row scope made of one Text element with the fixed wording
 * "Browse Search".
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object GifSearchDialogLambda13 {
    @Composable
    fun invoke(scope: RowScope) {
        Text(
                text = "Browse Search"
        )
    }
}
