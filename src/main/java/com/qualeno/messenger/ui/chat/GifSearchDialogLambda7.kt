/*
 * Supplies composable content for a row scope that shows only the fixed text label "Retry".
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object GifSearchDialogLambda7 {
    @Composable
    fun invoke(scope: RowScope) {
        Text("Retry")
    }
}
