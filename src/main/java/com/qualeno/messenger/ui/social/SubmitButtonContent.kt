/*
 * Button content that switches between an 18 dp spinner and a "Submit" label according to the
 * shared busy flag.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// TextButton content: a spinner while the creator request is busy, otherwise "Submit".
private class SubmitButtonContent(private val creatorBusy: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        val busy = creatorBusy
        // Reading busy.value here makes Compose recompose this content whenever creatorBusy
        // changes.
        if (busy.value) {
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Text("Submit")
        }
    }
}
