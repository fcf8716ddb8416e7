/*
 * Keys a member by user id and role, e.g. user 7 gives "m-7-" plus role.
 */
package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelMemberDto

private object MemberKey : (ChannelMemberDto) -> String {
    override fun invoke(it: ChannelMemberDto): String = "m-${it.userId}-${it.role}"
}
