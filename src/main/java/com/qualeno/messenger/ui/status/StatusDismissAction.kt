/*
 * Closes the status viewer by setting the shared viewing state to null.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusFeedGroupDto

internal class StatusDismissAction(
    private val viewing: MutableState<StatusFeedGroupDto?>,
) : () -> Unit {
    override fun invoke() {
        viewing.value = null
    }
}
