/*
 * Picks the create button's text from whether a link has already been made. A null in created
 * shows the first-time wording, and any other value shows the repeat wording.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CallLinkDto

/** Button label for the primary create-flow button. */
internal class CallLinkDialogCreateLabel(
    private val created: MutableState<CallLinkDto?>,
) {
    @Composable
    fun invoke(rowScope: RowScope) {
        Text(if (created.readCreated() == null) "Create & share" else "Create another")
    }
}

/**
 * invoke is composable and reads value through this helper, so Compose recomposes the label
 * whenever created changes.
 */
private fun MutableState<CallLinkDto?>.readCreated(): CallLinkDto? = this.value
