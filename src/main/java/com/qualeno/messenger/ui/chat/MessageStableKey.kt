package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

/** List key for a message: client id, then uuid, then server id, else a synthetic key. */
internal object MessageStableKey : (MessageDto) -> String {
    /**
     * Blank ids are skipped. Example: no id fields, no sender, body "hi" gives "tmp--0-hi".
     */
    override fun invoke(m: MessageDto): String =
        m.clientMsgId?.takeIf { it.isNotBlank() }
            ?: m.uuid?.takeIf { it.isNotBlank() }
            ?: m.id?.let { "id-$it" }
            ?: "tmp-${m.createdAt.orEmpty()}-${m.senderId ?: 0}-${(m.body ?: "").take(48)}"
}
