/*
 * Draws one Text element with the fixed wording "Dismiss" as composable content within a row
 * scope.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object GifSearchDialogLambda14 {
    @Composable
    fun invoke(scope: RowScope) {
        Text(
                text = "Dismiss"
        )
    }
}
