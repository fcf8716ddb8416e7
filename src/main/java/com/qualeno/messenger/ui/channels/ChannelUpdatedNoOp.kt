/*
 * Supplies a channel-updated callback that accepts a ChannelDto and ignores it.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelDto

private object ChannelUpdatedNoOp : (ChannelDto) -> Unit {
  override fun invoke(dto: ChannelDto) {}
}
