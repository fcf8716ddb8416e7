/*
 * A private channel-update callback that ignores the ChannelDto it is given.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelDto

private object ChannelInviteDialogNoOpUpdate : (ChannelDto) -> Unit {
    override fun invoke(channelDto: ChannelDto) {}
}
