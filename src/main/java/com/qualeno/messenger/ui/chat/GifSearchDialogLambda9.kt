/*
 * Supplies composable content for a row scope that shows only the fixed label "Retry search".
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object GifSearchDialogLambda9 {
    @Composable
    fun invoke(scope: RowScope) {
        Text("Retry search")
    }
}
