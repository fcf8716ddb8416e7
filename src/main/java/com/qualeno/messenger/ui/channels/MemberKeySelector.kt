package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelMemberDto

// Stable list key for a subscriber row.
private object MemberKeySelector : Function1<ChannelMemberDto, Any> {
  /**
   * A member with userId 42 gets "s-42-" plus its role, so a role change yields a new key.
   */
  override fun invoke(m: ChannelMemberDto): Any = "s-${m.userId}-${m.role}"
}
