/*
 * Draws a single Text element reading "Show curated pack" as composable content within a row
 * scope.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object GifSearchDialogLambda16 {
    @Composable
    fun invoke(scope: RowScope) {
        Text("Show curated pack")
    }
}
