/*
 * Gives each channel a list key: its uuid, else its hash code as text.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelDto

internal object ChannelUuidKey : (ChannelDto) -> String {
    override fun `invoke`(it: ChannelDto): String = it.uuid ?: it.hashCode().toString()
}
