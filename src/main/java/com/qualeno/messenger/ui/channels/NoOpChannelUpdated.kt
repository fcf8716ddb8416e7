/*
 * A singleton channel-updated callback that ignores the ChannelDto it receives.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelDto

internal object NoOpChannelUpdated : (ChannelDto) -> Unit {
    override fun invoke(dto: ChannelDto) {}
}
