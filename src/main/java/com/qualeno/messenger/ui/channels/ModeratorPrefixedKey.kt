package com.qualeno.messenger.ui.channels

import com.qualeno.messenger.data.api.ChannelMemberDto

/** List key of the form `p-<userId>`. */
internal object ModeratorPrefixedKey : Function1<ChannelMemberDto, Any> {
    /**
     * userId 42 gives "p-42", a string key Compose can save.
     */
    override fun invoke(it: ChannelMemberDto) = "p-${it.userId}"
}
