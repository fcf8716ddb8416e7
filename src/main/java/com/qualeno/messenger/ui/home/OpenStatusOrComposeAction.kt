/*
 * Shows the full status view when the user has at least one status. Otherwise it opens the compose
 * hub by setting its flag to true.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusDto

internal class OpenStatusOrComposeAction(
    private val onOpenFullStatus: () -> Unit,
    private val myStatusesState: MutableState<List<StatusDto>>,
    private val composeHubOpenState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        val mine = myStatusesState.value
        if (mine.isNotEmpty()) {
            onOpenFullStatus()
        } else {
            composeHubOpenState.value = true
        }
    }
}
