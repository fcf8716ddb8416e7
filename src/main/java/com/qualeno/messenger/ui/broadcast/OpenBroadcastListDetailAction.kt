package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.BroadcastListDto

/**
 * Opens the detail view for the current row.
 */
internal class OpenBroadcastListDetailAction(
    private val list: BroadcastListDto,
    private val detailUuidDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Passes the row's UUID as is, so a row without one passes null, which the nullable state
        // accepts.
        detailUuidDelegate.value = list.uuid
    }
}
