/*
 * Stores the channel's uuid as the selected detail, then passes it to the open callback; a channel
 * without a uuid does nothing.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChannelDto

internal class OpenChannelAction(
    private val ch: ChannelDto,
    private val onOpenChannel: (String) -> Unit,
    private val detailUuid: MutableState<String?>,
) : () -> Unit {
    override fun `invoke`() {
        val uuid = ch.uuid ?: return
        detailUuid.value = uuid
        onOpenChannel(uuid)
    }
}
